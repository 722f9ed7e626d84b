/*
 * Anonym state map for system process 40 with the single state 288; other states return null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class SystemProcess40AnonymMap extends HashMap<Integer, Set<Integer>>{
  final SystemProcess40Map owner;

  SystemProcess40AnonymMap(SystemProcess40Map owner){
    this.owner = owner;

    this.put(288,new SystemProcess40AnonymKey288Set(this));
  }
}
