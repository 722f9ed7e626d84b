/*
 * Holds the order process tables: integer process and notice codes, the role key strings, and two
 * lookup tables nested as process number, then role, then state, then the set of states listed for
 * it. The static initializer fills the client table for seven processes and the system table for
 * five. Neither table has an entry for PROCESS_00, so get with it returns null at the top level,
 * and a caller must check each level for null.
 */
package com.cybefen.product;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class OrderMap {
  /*流程步骤定义*/
  public static final int PROCESS_00 = 0;
  public static final int PROCESS_10 = 10;
  public static final int PROCESS_20 = 20;
  public static final int PROCESS_21 = 21;
  public static final int PROCESS_30 = 30;
  public static final int PROCESS_31 = 31;
  public static final int PROCESS_40 = 40;
  public static final int PROCESS_50 = 50;

  /*通知状态定义*/
  public static final int NOTICE_00 = 0;
  public static final int NOTICE_10 = 10;
  public static final int NOTICE_20 = 20;
  public static final int NOTICE_30 = 30;
  public static final int NOTICE_31 = 31;

  // 流程编号 -> 角色 -> 状态 -> 状态集合
  public static final Map<Integer, Map<String, Map<Integer, Set<Integer>>>> PROCESS_MAP_CLIENT = new HashMap<>();
  /**
   * Only processes 21, 30, 31, 40 and 50 are registered here, so looking up process 10 or 20 in
   * this table yields null.
   */
  public static final Map<Integer, Map<String, Map<Integer, Set<Integer>>>> PROCESS_MAP_SYSTEM = new HashMap<>();

  static{
    // The role keys used by these constructors are declared below this block, but they are
    // compile-time constants, so they already hold their values when it runs.
    PROCESS_MAP_CLIENT.put(PROCESS_10, new ClientProcess10Map());
    PROCESS_MAP_CLIENT.put(PROCESS_20, new ClientProcess20Map());
    PROCESS_MAP_CLIENT.put(PROCESS_21, new ClientProcess21Map());
    PROCESS_MAP_CLIENT.put(PROCESS_30, new ClientProcess30Map());
    PROCESS_MAP_CLIENT.put(PROCESS_31, new ClientProcess31Map());
    PROCESS_MAP_CLIENT.put(PROCESS_40, new ClientProcess40Map());
    PROCESS_MAP_CLIENT.put(PROCESS_50, new ClientProcess50Map());

    PROCESS_MAP_SYSTEM.put(PROCESS_21, new SystemProcess21Map());
    PROCESS_MAP_SYSTEM.put(PROCESS_30, new SystemProcess30Map());
    PROCESS_MAP_SYSTEM.put(PROCESS_31, new SystemProcess31Map());
    PROCESS_MAP_SYSTEM.put(PROCESS_40, new SystemProcess40Map());
    PROCESS_MAP_SYSTEM.put(PROCESS_50, new SystemProcess50Map());
  }

  /*字符串常量定义*/
  public static final String KEY_BUYER = "buyer";
  public static final String KEY_SELLER = "seller";
  public static final String KEY_CUS = "customerService";

  /**
   * Role key under which the system maps for processes 31 and 40 register an entry next to buyer.
   */
  public static final String KEY_ANONYM = "anonym";
}
