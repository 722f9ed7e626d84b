/*
 * Map of three role tables, buyer, seller and customerService, each built with this map as its
 * owner.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class ClientProcess21Map extends HashMap<String, Map<Integer, Set<Integer>>> {
        ClientProcess21Map() {
        		put("buyer", new ClientProcess21BuyerMap(this)); 
            put("seller", new ClientProcess21SellerMap(this));
            put("customerService", new ClientProcess21CustomerServiceMap(this));
        }
    }
