/*
 * State set for buyer state 272 in process 20, holding only 4368.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20BuyerKey272Set extends HashSet<Integer>{
  final ClientProcess20BuyerMap owner;

  ClientProcess20BuyerKey272Set(ClientProcess20BuyerMap owner){
    this.owner = owner;

    this.add(4368);
  }
}
