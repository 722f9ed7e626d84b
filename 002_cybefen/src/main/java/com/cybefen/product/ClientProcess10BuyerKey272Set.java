/*
 * State set for buyer state 272 in process 10, holding only 4368.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10BuyerKey272Set extends HashSet<Integer>{
  final ClientProcess10BuyerMap owner;

  ClientProcess10BuyerKey272Set(ClientProcess10BuyerMap owner){
    this.owner = owner;

    this.add(4368);
  }
}
