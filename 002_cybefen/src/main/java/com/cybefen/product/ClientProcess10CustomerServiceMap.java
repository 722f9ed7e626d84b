/*
 * Customer-service state map for process 10 with the single state 512; get on any other state
 * returns null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess10CustomerServiceMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess10Map owner;

  ClientProcess10CustomerServiceMap(ClientProcess10Map owner){
    this.owner = owner;

    this.put(512,new ClientProcess10CustomerServiceKey512Set(this));
  }
}
