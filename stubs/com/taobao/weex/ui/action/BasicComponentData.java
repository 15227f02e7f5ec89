// Stand-in for the uni-app/Weex host (not served): what the page says of one component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
