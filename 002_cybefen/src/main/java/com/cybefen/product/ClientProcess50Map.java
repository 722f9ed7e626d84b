/*
 * Builds a role table holding only the "buyer" role, where key 0 maps to {288} and 288 maps to
 * {4384}; any other role or key gets null from get.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ClientProcess50Map extends HashMap<String, Map<Integer, Set<Integer>>> {
        ClientProcess50Map() {
            put("buyer", new HashMap<Integer, Set<Integer>>() {
                {
                    put(0, new HashSet<Integer>() {
                        {
                            add(288);
                        }
                    });

                    put(288, new HashSet<Integer>() {
                        {
                            add(4384);
                        }
                    });
                }
            });
        }
    }
