package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey0Set extends HashSet<Integer>{
  final OrderMapClosure3x1 owner;

  ClientProcess21BuyerKey0Set(OrderMapClosure3x1 owner){
    this.owner = owner;

    this.add(256);
  }
}
