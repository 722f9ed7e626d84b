/*
 * State set for buyer state 288 in system process 31, holding 289 and 290.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess31BuyerKey288Set extends HashSet<Integer>{
  final SystemProcess31BuyerMap owner;

  SystemProcess31BuyerKey288Set(SystemProcess31BuyerMap owner){
    this.owner = owner;

    this.add(289);
    this.add(290);
  }
}
