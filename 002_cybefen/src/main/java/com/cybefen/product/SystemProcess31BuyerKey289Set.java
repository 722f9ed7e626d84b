/*
 * State set for buyer state 289 in system process 31, holding 290 and 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess31BuyerKey289Set extends HashSet<Integer>{
  final SystemProcess31BuyerMap owner;

  SystemProcess31BuyerKey289Set(SystemProcess31BuyerMap owner){
    this.owner = owner;

    this.add(290);
    this.add(320);
  }
}
