/*
 * Anonym state map for system process 31 with the single state 289; other states return null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class SystemProcess31AnonymMap extends HashMap<Integer, Set<Integer>>{
  final SystemProcess31Map owner;

  SystemProcess31AnonymMap(SystemProcess31Map owner){
    this.owner = owner;

    this.put(289,new SystemProcess31AnonymKey289Set(this));
  }
}
