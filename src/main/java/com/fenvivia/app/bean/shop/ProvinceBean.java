/*
 * Models the region data as three nested levels: a province holds its cities, and each city holds
 * its areas. Only ProvinceBean implements IPickerViewData, so a picker can list provinces by name,
 * while CityBean and AresBean give no picker text of their own. The lists are stored as given and
 * stay null until set.
 */
package com.fenvivia.app.bean.shop;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * One province of the region data in the asset province.json.
 */
public class ProvinceBean implements IPickerViewData {
    private String name;
    private List<CityBean> cityList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityBean> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<AresBean> areList;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<AresBean> getAreList() {
            return areList;
        }

        public void setAreList(List<AresBean> areList) {
            this.areList = areList;
        }

        /**
         * The innermost level; each area carries a code besides its name.
         */
        public static class AresBean {
            private String code;
            private String name;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
