/*
 * Builds a role-to-key-to-values table for the roles "buyer", "seller" and "anonym", with every
 * key and value lying between 288 and 320. The inner maps and sets come from double-brace
 * initializers, so each is an anonymous HashMap or HashSet subclass.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SystemProcess21Map extends HashMap<String, Map<Integer, Set<Integer>>> {
        SystemProcess21Map() {
            put("buyer", new HashMap<Integer, Set<Integer>>() {
                {
                    put(288, new HashSet<Integer>() {
                        {
                            add(289);
                            add(290);
                        }
                    });
                    // Buyer 289 and 290 list each other, so repeated lookups can cycle between
                    // them unless 320 is taken.
                    put(289, new HashSet<Integer>() {
                        {
                            add(290);
                            add(320);
                        }
                    });
                    put(290, new HashSet<Integer>() {
                        {
                            add(289);
                            add(320);
                        }
                    });
                }
            });
            put("seller", new HashMap<Integer, Set<Integer>>() {
                {
                    // Seller entries are narrower than buyer ones: 288 gives only 290 here, and
                    // 289 does not reach 320 in one step.
                    put(288, new HashSet<Integer>() {
                        {
                            add(290);
                        }
                    });
                    put(289, new HashSet<Integer>() {
                        {
                            add(290);
                        }
                    });
                    put(290, new HashSet<Integer>() {
                        {
                            add(320);
                        }
                    });
                }
            });
            put("anonym", new HashMap<Integer, Set<Integer>>() {
                {
                    // The anonym role has a single entry, mapping 289 to 320.
                    put(289, new HashSet<Integer>() {
                        {
                            add(320);
                        }
                    });
                }
            });
        }
    }
