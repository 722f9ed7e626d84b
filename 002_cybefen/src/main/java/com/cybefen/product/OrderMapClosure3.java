package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class OrderMapClosure3 extends HashMap<String, Map<Integer, Set<Integer>>> {
        OrderMapClosure3() {
        		put("buyer", new OrderMapClosure3x1(this)); 
            put("seller", new OrderMapClosure3x2(this));
            put("customerService", new ClientProcess21CustomerServiceMap(this));
        }
    }
