package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class OrderMapClosure3 extends HashMap<String, Map<Integer, Set<Integer>>> {
        OrderMapClosure3() {
        		put("buyer", new OrderMapClosure3x1(this)); 
            put("seller", new OrderMapClosure3x2(this));
            put("customerService",new HashMap<Integer, Set<Integer>>() {
                {
                    put(512, new OrderMapClosure3x3x1(this));
                }
            });
        }
    }
