/*
 * Tightens the base response check for the navigation call. A response that passes
 * BizNetLogicRecognize still counts as failed unless it is non-null and has a non-empty folder
 * list.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis;

import android.net.Uri;

import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public class PickNavLogicRecognize extends BizNetLogicRecognize<PickNavBean> {

  @Override
  public boolean recognize(Uri uri, PickNavBean rsp, int feedbackCode) {
    boolean recognize = super.recognize(uri, rsp, feedbackCode);
    if (!recognize) {
      return recognize;
    }
    return rsp != null && rsp.getList() != null && !rsp.getList().isEmpty();
  }
}
