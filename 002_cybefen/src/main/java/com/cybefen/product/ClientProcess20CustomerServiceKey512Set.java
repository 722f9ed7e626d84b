/*
 * State set for customer-service state 512 in process 20, holding 4608 and 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess20CustomerServiceKey512Set extends HashSet<Integer>{
  final ClientProcess20CustomerServiceMap owner;

  ClientProcess20CustomerServiceKey512Set(ClientProcess20CustomerServiceMap owner){
    this.owner = owner;

    this.add(4608);
    this.add(320);
  }
}
