package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey16Set extends HashSet<Integer>{
  final OrderMapClosure3x1 owner;

  ClientProcess21BuyerKey16Set(OrderMapClosure3x1 owner){
    this.owner = owner;

    this.add(4112);
    this.add(256);
  }
}
