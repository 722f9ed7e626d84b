/*
 * State set for customer-service state 512 in process 21, holding 4608 and 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21CustomerServiceKey512Set extends HashSet<Integer>{
  final ClientProcess21CustomerServiceMap owner;

  ClientProcess21CustomerServiceKey512Set(ClientProcess21CustomerServiceMap owner){
    this.owner = owner;

    this.add(4608);
    this.add(320);
  }
}
