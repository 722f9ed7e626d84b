/*
 * State set for anonym state 288 in system process 40, holding only 320.
 */
package com.cybefen.product;

import java.util.HashSet;

class SystemProcess40AnonymKey288Set extends HashSet<Integer>{
  final SystemProcess40AnonymMap owner;

  SystemProcess40AnonymKey288Set(SystemProcess40AnonymMap owner){
    this.owner = owner;

    this.add(320);
  }
}
