/*
 * State set for customer-service state 512 in process 10, holding 4608 and 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class ClientProcess10CustomerServiceKey512Set extends HashSet<Integer>{
  final ClientProcess10CustomerServiceMap owner;

  ClientProcess10CustomerServiceKey512Set(ClientProcess10CustomerServiceMap owner){
    this.owner = owner;

    this.add(4608);
    this.add(320);
  }
}
