package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey289Set extends HashSet<Integer>{
  final OrderMapClosure3x1 owner;

  ClientProcess21BuyerKey289Set(OrderMapClosure3x1 owner){
    this.owner = owner;

    this.add(4385);
  }
}
