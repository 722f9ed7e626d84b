/*
 * State set for buyer state 288 in system process 50, holding only 33056.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess50BuyerKey288Set extends HashSet<Integer>{
  final SystemProcess50BuyerMap owner;

  SystemProcess50BuyerKey288Set(SystemProcess50BuyerMap owner){
    this.owner = owner;

    this.add(33056);
  }
}
