/*
 * Customer-service entry of ClientProcess21Map, holding only key 512 and a back-reference to its
 * owning map.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess21CustomerServiceMap extends HashMap<Integer, Set<Integer>>{
  final ClientProcess21Map owner;

  ClientProcess21CustomerServiceMap(ClientProcess21Map owner){
    this.owner = owner;

    this.put(512,new ClientProcess21CustomerServiceKey512Set(this));
  }
}
