/*
 * Builds the same role-to-key-to-values table as ClientProcess30Map, entry for entry, using
 * double-brace initializers that create anonymous HashMap and HashSet subclasses. The outer keys
 * are "buyer", "seller" and "customerService". Each inner map sends an integer key to a set of
 * integers, and a role or key that is not present yields null from get. Each instance builds its
 * own mutable maps and sets, so a change made to one table does not reach another.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ClientProcess31Map extends HashMap<String, Map<Integer, Set<Integer>>> {
        ClientProcess31Map() {
            put("buyer", new HashMap<Integer, Set<Integer>>() {
                {
                    put(0, new HashSet<Integer>() {
                        {
                            add(256);
                        }
                    });
                    // The set for key 16 holds two values, 4112 and 256, and HashSet iteration
                    // does not keep the order in which they were added.
                    put(16, new HashSet<Integer>() {
                        {
                            add(4112);
                            add(256);
                        }
                    });
                    put(256, new HashSet<Integer>() {
                        {
                            add(4352);
                        }
                    });
                    put(288, new HashSet<Integer>() {
                        {
                            add(4384);
                        }
                    });
                    put(289, new HashSet<Integer>() {
                        {
                            add(4385);
                        }
                    });
                    put(290, new HashSet<Integer>() {
                        {
                            add(4386);
                        }
                    });
                    put(320, new HashSet<Integer>() {
                        {
                            add(4416);
                        }
                    });
                }
            });
            put("seller", new HashMap<Integer, Set<Integer>>() {
                {
                    put(256, new HashSet<Integer>() {
                        {
                            add(272);
                        }
                    });
                    put(272, new HashSet<Integer>() {
                        {
                            add(4368);
                            add(16);
                            add(288);
                        }
                    });
                    // Seller 320 and customerService 320 both include 33088, but only the seller
                    // set also adds 512.
                    put(320, new HashSet<Integer>() {
                        {
                            add(33088);
                            add(512);
                        }
                    });
                }
            });
            put("customerService", new HashMap<Integer, Set<Integer>>() {
                {
                    put(320, new HashSet<Integer>() {
                        {
                            add(33088);
                        }
                    });
                    // Key 512 points to 4608 and back to 320, which is itself a key in this role.
                    put(512, new HashSet<Integer>() {
                        {
                            add(4608);
                            add(320);
                        }
                    });
                }
            });
        }
    }
