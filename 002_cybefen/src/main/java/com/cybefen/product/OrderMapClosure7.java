package com.cybefen.product;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class OrderMapClosure7 extends HashMap<String, Map<Integer, Set<Integer>>> {
        OrderMapClosure7() {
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
