package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey320Set extends HashSet<Integer>{
  final OrderMapClosure3x1 owner;

  ClientProcess21BuyerKey320Set(OrderMapClosure3x1 owner){
    this.owner = owner;

    this.add(4416);
  }
}
