package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey288Set extends HashSet<Integer>{
  final OrderMapClosure3x1 owner;

  ClientProcess21BuyerKey288Set(OrderMapClosure3x1 owner){
    this.owner = owner;

    this.add(4384);
  }
}
