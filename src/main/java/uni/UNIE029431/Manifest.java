/*
 * Holds permission names as string constants so that code can refer to each one by field instead
 * of repeating its literal text.
 */
package uni.UNIE029431;

public final class Manifest
{
  public static final class permission
  {

    /**
     * 自定義權限-getui個推推播用
     */
    public static final String UNIE029431 = "getui.permission.GetuiService.uni.UNIE029431";
    /**
     * These names begin with this class's package name, which keeps them apart from names that
     * other packages declare.
     */
    public static final String C2D_MESSAGE = "uni.UNIE029431.permission.C2D_MESSAGE";
    public static final String MESSAGE = "uni.UNIE029431.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "uni.UNIE029431.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "uni.UNIE029431.permission.PROCESS_PUSH_MSG";
  }
}
