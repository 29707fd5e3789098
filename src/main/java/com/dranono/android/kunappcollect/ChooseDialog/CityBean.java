/*
 * Plain data holder for a four-level place tree: each Data has a name and a list of Province, each
 * Province a list of City, each City a list of County, and County holds only a name. City and
 * County are declared inside Data beside Province, not inside Province; Province and City refer to
 * them only as list types. Every getter returns the stored field as it is, so any list or name
 * stays null until its setter is called.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import java.util.List;

public class CityBean {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String name;
        private List<Province> province;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Province> getProvince() {
            return province;
        }

        public void setProvince(List<Province> province) {
            this.province = province;
        }

        public static class Province {
            private String name;
            private List<City> city;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<City> getCity() {
                return city;
            }

            public void setCity(List<City> city) {
                this.city = city;
            }
        }

        public static class City {
            private String name;
            private List<County> county;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public List<County> getCounty() {
                return county;
            }

            public void setCounty(List<County> county) {
                this.county = county;
            }
        }

        public static class County {
            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
