package io.dcloud.uts.baselib;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static int dcloud_storage_ceiling_error=0x7f0f0052;
    public static int dcloud_storage_key_error=0x7f0f0053;
    public static int dcloud_storage_native_error=0x7f0f0054;
    public static int dcloud_storage_no_db_error=0x7f0f0055;
    public static int dcloud_storage_not_find_error=0x7f0f0056;
    public static int dcloud_storage_success=0x7f0f0057;
    public static int dcloud_storage_write_big_error=0x7f0f0058;
  }
}
