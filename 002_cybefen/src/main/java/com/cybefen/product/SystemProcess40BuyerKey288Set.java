/*
 * State set for buyer state 288 in system process 40, holding only 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess40BuyerKey288Set extends HashSet<Integer>{
  final SystemProcess40BuyerMap owner;

  SystemProcess40BuyerKey288Set(SystemProcess40BuyerMap owner){
    this.owner = owner;

    this.add(320);
  }
}
