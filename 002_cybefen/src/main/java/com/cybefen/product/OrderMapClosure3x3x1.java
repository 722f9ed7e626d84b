package com.cybefen.product;

import java.util.HashSet;

class OrderMapClosure3x3x1 extends HashSet<Integer>{
  final ClientProcess21CustomerServiceMap owner;

  OrderMapClosure3x3x1(ClientProcess21CustomerServiceMap owner){
    this.owner = owner;

    this.add(4608);
    this.add(320);
  }
}
