/*
 * Section entry for a commodity list: the boolean-and-title constructor makes a header row, and
 * the other wraps one CommodityBean.
 */
package com.fenvivia.app.bean.shop;

import com.chad.library.adapter.base.entity.SectionEntity;

public class CommoditySection extends SectionEntity<CommodityBean> {
    public CommoditySection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public CommoditySection(CommodityBean bean) {
        super(bean);
    }
}
