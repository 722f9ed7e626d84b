/*
 * State set for buyer state 290 in process 21, holding only 4386.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21BuyerKey290Set extends HashSet<Integer>{
  final ClientProcess21BuyerMap owner;

  ClientProcess21BuyerKey290Set(ClientProcess21BuyerMap owner){
    this.owner = owner;

    this.add(4386);
  }
}
