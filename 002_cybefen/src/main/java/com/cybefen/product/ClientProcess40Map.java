/*
 * Builds a role-to-key-to-values table with only the "buyer" and "customerService" roles, so a get
 * of "seller" returns null. Each inner map sends an integer key to a set of integers. The maps and
 * sets are filled through double-brace initializers, which make anonymous HashMap and HashSet
 * subclasses.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ClientProcess40Map extends HashMap<String, Map<Integer, Set<Integer>>> {
        ClientProcess40Map() {
            put("buyer", new HashMap<Integer, Set<Integer>>() {
                {
                    put(0, new HashSet<Integer>() {
                        {
                            add(272);
                        }
                    });

                    // Buyer 272 leads to 288 and buyer 288 leads back to 272, so code that follows
                    // these values repeatedly loops unless it stops at a key it has already
                    // visited.
                    put(272, new HashSet<Integer>() {
                        {
                            add(4368);
                            add(288);
                        }
                    });

                    put(288, new HashSet<Integer>() {
                        {
                            add(272);
                            add(4384);
                        }
                    });
                    put(321, new HashSet<Integer>() {
                        {
                            add(33091);
                        }
                    });
                    put(323, new HashSet<Integer>() {
                        {
                            add(33091);
                            add(512);
                        }
                    });
                    // Buyer 528 gives 529, customerService 529 gives 531, and buyer 531 gives
                    // 33299, so this chain alternates between the two roles.
                    put(528, new HashSet<Integer>() {
                        {
                            add(529);
                        }
                    });
                    put(531, new HashSet<Integer>() {
                        {
                            add(33299);
                        }
                    });
                }
            });

            put("customerService", new HashMap<Integer, Set<Integer>>() {
                {
                    put(288, new HashSet<Integer>() {
                        {
                            add(272);
                        }
                    });
                    // CustomerService 320 yields 321, and buyer 321 then yields only 33091.
                    put(320, new HashSet<Integer>() {
                        {
                            add(321);
                        }
                    });
                    // CustomerService 512 yields 528 and 323, and both of these are buyer keys.
                    put(512, new HashSet<Integer>() {
                        {
                            add(528);
                            add(323);
                        }
                    });
                    put(529, new HashSet<Integer>() {
                        {
                            add(531);
                        }
                    });

                }
            });
        }
    }
