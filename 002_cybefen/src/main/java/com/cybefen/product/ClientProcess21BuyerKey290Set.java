package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey290Set extends HashSet<Integer>{
  final OrderMapClosure3x1 owner;

  ClientProcess21BuyerKey290Set(OrderMapClosure3x1 owner){
    this.owner = owner;

    this.add(4386);
  }
}
