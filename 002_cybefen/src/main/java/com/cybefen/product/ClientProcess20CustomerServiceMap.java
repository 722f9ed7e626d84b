/*
 * Customer-service state map for process 20 with the single state 512; get on any other state
 * returns null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess20CustomerServiceMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess20Map owner;

  ClientProcess20CustomerServiceMap(ClientProcess20Map owner){
    this.owner = owner;

    this.put(512,new ClientProcess20CustomerServiceKey512Set(this));
  }
}
