/*
 * State set for anonym state 289 in system process 31, holding only 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess31AnonymKey289Set extends HashSet<Integer>{
  final SystemProcess31AnonymMap owner;

  SystemProcess31AnonymKey289Set(SystemProcess31AnonymMap owner){
    this.owner = owner;

    this.add(320);
  }
}
