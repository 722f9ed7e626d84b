package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class ClientProcess21CustomerServiceMap extends HashMap<Integer, Set<Integer>>{
  final OrderMapClosure3 owner;

  ClientProcess21CustomerServiceMap(OrderMapClosure3 owner){
    this.owner = owner;

    this.put(512,new OrderMapClosure3x3x1(this));
  }
}
