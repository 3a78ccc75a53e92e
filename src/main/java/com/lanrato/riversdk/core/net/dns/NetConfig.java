package com.lanrato.riversdk.core.net.dns;

public final class NetConfig {
  //request dns data timeout interval
  public static final int CONNECT_TIMEOUT_MS = 1500;
  //request dns data read timeout interval
  public static final int READ_TIMEOUT_MS = 3000;
  /**
   * 86,400,000 ms. The L suffix makes the last multiplication long.
   */
  public static final long ONE_DAY_MS = 60 * 60 * 24 * 1000L;
  public static final int MAX_HISTORY_DAYS = 90;
  public static final long TWO_MINUTES_MS = 60 * 2 * 1000L;
  public static final int SCHEDULE_TICK_MS = 1000;
  //The maximum score of the subdomain IP
  public static final int MAX_SCORE = 80;
  //The threshold value of the subdomain IP score
  public static int SCORE_THRESHOLD = 45;

  /**
   * Not final, so these limits can be changed at runtime.
   */
  public static int CURRENT_COUNT = 0;
  public static int MAX_CONNECT_INFOS = 20;
  public static int MIN_SCORE = 15;
  public static int MIN_CONNECT_COUNT = 10;
  public static int MAX_CONNECT_COUNT = 10;
  /**
   * 120,000 ms, the same as TWO_MINUTES_MS; this is the period of the score refresh in DnsManager.
   */
  public static final int SCHEDULE_PERIOD_MS = 1000 * 60 * 2;
  public static final String DNS_RESOLVE_URL = "https://dns.google/resolve";
  //retry count
  public static final int RETRY_COUNT = 2;
}
