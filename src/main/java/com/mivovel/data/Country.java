/*
 * Builds and holds a single in-memory tree of countries, provinces, cities and counties, parsed
 * from a JSON asset on a background thread. Callers obtain the instance through get(), which
 * starts the load, and then read the tree through getCountry(), the code and name lookups, or
 * toOptionsPicker(), which all block until loading has ended. Each level is a nested bean that
 * extends Area and carries a name, a code and a list of children. The nested comparator puts a
 * fixed set of names first and sorts the rest by name. release() drops the instance, so the next
 * get() parses the asset again.
 */
package com.mivovel.data;

import com.mivovel.FUtil;
import com.mivovel.common.FLog;
import com.mivovel.entity.Bean;
import com.mivovel.entity.Options;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/*******************************************************************************
 |
 |  ================ Fast Utils 数据 - 国家省市县数据 ================
 |
 ******************************************************************************/

public class Country extends Bean {
    /**
     * Volatile so that the double-checked locking in get() never hands out a partly built
     * instance.
     */
    private static volatile Country COUNTRY;
    /**
     * Stays null until the loader thread assigns the fully sorted list, and also stays null if
     * parsing fails.
     */
    private volatile ArrayList<BeanCountry> country;
    /** Opened when the loader thread ends, loaded or not. */
    private final CountDownLatch loaded = new CountDownLatch(1);

    /**
     * Country part of the device locale, for example "CN"; it is written only after a successful
     * parse, in the same run that assigns the list.
     */
    private static String LOCALE;

    /**
     * Private so that instances come only from get(); each construction starts its own loader
     * thread.
     */
    private Country() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The asset is parsed on a background thread after a one-second delay, so country
                // and LOCALE stay null until it finishes; getCountry() and the lookups below wait
                // for it.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                BufferedReader reader = null;
                try {
                    // The whole asset is read line by line into one string before parsing, so line
                    // breaks are dropped, which JSON does not need.
                    reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(FUtil.get().app().getResources().getAssets().open(FPath.ASSETS_FILE_JSON_COUNTRYS))));
                    StringBuilder builder = new StringBuilder();
                    String buffer;
                    while ((buffer = reader.readLine()) != null) {
                        builder.append(buffer);
                    }
                    JSONObject json_all = new JSONObject(builder.toString());
                    JSONArray json_country = json_all.getJSONArray("country");
                    ArrayList<BeanCountry> list = new ArrayList<>();

                    CountryComparator cc = new CountryComparator();
                    // Each country object is expected to hold "name", "code" and a "province"
                    // array. A missing key or a non-numeric code throws, and the outer catch then
                    // abandons the whole load.
                    for (int i = 0; i < json_country.length(); i++) {
                        JSONObject json_c = json_country.getJSONObject(i);
                        BeanCountry beanCountry = new BeanCountry();
                        String ct_name = json_c.getString("name");
                        String ct_code = json_c.getString("code");
                        beanCountry.setName(ct_name);
                        beanCountry.setCode(ct_code);

                        JSONArray json_provinces = json_c.getJSONArray("province");
                        for (int ii = 0; ii < json_provinces.length(); ii++) {
                            JSONObject json_s = json_provinces.getJSONObject(ii);
                            BeanProvince beanProvince = new BeanProvince();
                            String province_name = json_s.getString("name");
                            String province_code = json_s.getString("code");
                            beanProvince.setName(province_name);
                            beanProvince.setCode(province_code);
                            JSONArray json_citys = json_s.getJSONArray("city");
                            // 城市编码 = 省编码 + 序号
                            int index = Integer.parseInt(province_code);
                            for (int iii = 0; iii < json_citys.length(); iii++) {
                                Object cityObj = json_citys.get(iii);
                                // City codes are not read from the file but are derived from the
                                // province code and the city's position, so a province "510000"
                                // gives its cities "510001", "510002" and so on, in file order.
                                String city_code = String.valueOf(index + iii + 1);
                                BeanCity beanCity = new BeanCity();
                                beanCity.setCode(city_code);
                                // A city entry may be a bare string, which becomes a city with no
                                // counties, or an object with "name" and a "county" array of
                                // strings.
                                if (cityObj instanceof String) {
                                    beanCity.setName(cityObj.toString());
                                } else {
                                    JSONObject json_c1 = (JSONObject) cityObj;
                                    String city_name = json_c1.getString("name");
                                    beanCity.setName(city_name);
                                    JSONArray json_county = json_c1.getJSONArray("county");
                                    // 县编码 = 城市编码 + 序号
                                    int index2 = Integer.parseInt(city_code);
                                    for (int iv = 0; iv < json_county.length(); iv++) {
                                        String country_name = json_county.getString(iv);
                                        // Counties follow the same rule, based on their city's
                                        // code: under city "510001", the first county is "510002"
                                        // and the second is "510003".
                                        String country_code = String.valueOf(index2 + iv + 1);
                                        BeanCounty beanCounty = new BeanCounty();
                                        beanCounty.setName(country_name);
                                        beanCounty.setCode(country_code);
                                        beanCity.getCounty().add(beanCounty);
                                    }
                                }
                                beanProvince.getCity().add(beanCity);
                                // Sorting happens after the codes have been assigned, so the
                                // derived codes keep the file order even though the lists end up
                                // in comparator order.
                                Collections.sort(beanCity.getCounty(), cc);
                            }
                            beanCountry.getProvince().add(beanProvince);
                            Collections.sort(beanProvince.getCity(), cc);
                        }
                        list.add(beanCountry);
                        Collections.sort(beanCountry.getProvince(), cc);
                    }
                    // The top-level list is sorted last, after every nested list has already been
                    // sorted.
                    Collections.sort(list, cc);
                    LOCALE = FUtil.get().app().getResources().getConfiguration().locale.getCountry();
                    // The list is published only after it is complete and sorted, so readers past
                    // the latch see either the full tree or null.
                    country = list;
                } catch (Exception e) {
                    // A failure at any point leaves country and LOCALE unset; the finally block
                    // still opens the latch, so waiting callers are released and getCountry()
                    // returns null.
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The latch must be counted down in finally; otherwise a failed load would
                    // block every caller of getCountry() forever.
                    loaded.countDown();
                }
            }
        }).start();
    }

    /**
     * Empties the shared list in place, so any reference obtained earlier from getCountry() also
     * becomes empty. It then drops the singleton, so the next get() builds a new instance and
     * reloads the asset.
     */
    public static synchronized void release() {
        if (COUNTRY != null) {
            ArrayList<BeanCountry> list = COUNTRY.country;
            if (list != null) list.clear();
            COUNTRY = null;
        }
    }

    /**
     * Double-checked lazy creation: only the first caller to find COUNTRY null inside the lock
     * constructs it, and the volatile field makes that instance visible to the other threads.
     */
    public static Country get() {
        if (COUNTRY == null) {
            synchronized (Country.class) {
                if (COUNTRY == null) COUNTRY = new Country();
            }
        }
        return COUNTRY;
    }

    /**
     * Blocks until the loader thread finishes. If the waiting thread is interrupted, it stops
     * waiting and returns whatever the field holds at that moment, which may still be null.
     */
    public ArrayList<BeanCountry> getCountry() {
        try {
            loaded.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return country;
    }

    private void setCountry(ArrayList<BeanCountry> country) {
        this.country = country;
    }

    /**
     * Looks up the country whose code equals LOCALE; it returns null if there is no match.
     */
    public BeanCountry getDefaultCountry() {
        return indexCodeOf(LOCALE);
    }

    /**
     * Linear scan over the loaded list by exact name. It returns the first match, or null if none
     * is found.
     */
    public BeanCountry indexNameOf(String countryName) {
        BeanCountry country = null;
        for (BeanCountry c : getCountry()) {
            if (c.getName().equals(countryName)) {
                country = c;
                break;
            }
        }
        return country;
    }

    /**
     * Linear scan by exact code, the same as indexNameOf. A null argument matches nothing, so the
     * result is null.
     */
    public BeanCountry indexCodeOf(String countryCode) {
        BeanCountry country = null;
        for (BeanCountry c : getCountry()) {
            if (c.getCode().equals(countryCode)) {
                country = c;
                break;
            }
        }
        return country;
    }

    /**
     * Uses the locale's country code to pick the country.
     */
    public ArrayList<Options> toOptionsPicker() {
        return toOptionsPicker(null);
    }

    /**
     * Turns one country's tree into nested Options: each province holds its cities, and each city
     * holds its counties, with names and codes copied across. A null code means the locale's
     * country code.
     */
    public ArrayList<Options> toOptionsPicker(String countryCode) {
        ArrayList<Options> optionses = new ArrayList<>();
        FLog.i("LOCALE = " + LOCALE);
        BeanCountry country = indexCodeOf(countryCode == null ? LOCALE : countryCode);
        // If the requested code matches no country, the method falls back to the entry named "中国".
        if (country == null) country = indexNameOf("中国");
        // The output follows the comparator order that the loader applied, not the order of the
        // file.
        for (BeanProvince province : country.getProvince()) {
            Options options = new Options();
            options.setName(province.getName());
            options.setCode(province.getCode());
            for (BeanCity city : province.getCity()) {
                Options c_options = new Options();
                c_options.setName(city.getName());
                c_options.setCode(city.getCode());
                for (BeanCounty county : city.getCounty()) {
                    Options o = new Options();
                    o.setName(county.getName());
                    o.setCode(county.getCode());
                    c_options.getOptions().add(o);
                }
                options.getOptions().add(c_options);
            }
            optionses.add(options);
        }
        return optionses;
    }

    /**
     * Orders any Area by name, but first checks a fixed list of names. A name on that list sorts
     * before any name that appears later in the list and before any name not on the list. For
     * example, "四川" sorts before "北京", and both sort before an unlisted province.
     */
    private static class CountryComparator implements Comparator<Area>, Serializable {
        @Override
        public int compare(Area lhs, Area rhs) {
            String current = lhs.getName();
            String name = rhs.getName();
            // Natural String order is the default; it is kept only when neither name appears in
            // the list below.
            int l = current.compareTo(name);
            // The branches are tried in list order, so when both names are listed, the one that
            // comes earlier in the list decides the result.
            if ("中国".equals(current)) {
                l = -1;
            } else if ("中国".equals(name)) {
                l = 1;
            } else if ("四川".equals(current)) {
                l = -1;
            } else if ("四川".equals(name)) {
                l = 1;
            } else if ("重庆".equals(current)) {
                l = -1;
            } else if ("重庆".equals(name)) {
                l = 1;
            } else if ("北京".equals(current)) {
                l = -1;
            } else if ("北京".equals(name)) {
                l = 1;
            } else if ("上海".equals(current)) {
                l = -1;
            } else if ("上海".equals(name)) {
                l = 1;
            } else if ("广东".equals(current)) {
                l = -1;
            } else if ("广东".equals(name)) {
                l = 1;
            } else if ("天津".equals(current)) {
                l = -1;
            } else if ("天津".equals(name)) {
                l = 1;
            } else if ("江苏".equals(current)) {
                l = -1;
            } else if ("江苏".equals(name)) {
                l = 1;
            } else if ("浙江".equals(current)) {
                l = -1;
            } else if ("浙江".equals(name)) {
                l = 1;
            } else if ("俄罗斯".equals(current)) {
                l = -1;
            } else if ("俄罗斯".equals(name)) {
                l = 1;
            } else if ("乌克兰".equals(current)) {
                l = -1;
            } else if ("乌克兰".equals(name)) {
                l = 1;
            } else if ("法国".equals(current)) {
                l = -1;
            } else if ("法国".equals(name)) {
                l = 1;
            } else if ("美国".equals(current)) {
                l = -1;
            } else if ("美国".equals(name)) {
                l = 1;
            } else if ("韩国".equals(current)) {
                l = -1;
            } else if ("韩国".equals(name)) {
                l = 1;
            } else if ("巴西".equals(current)) {
                l = -1;
            } else if ("巴西".equals(name)) {
                l = 1;
            } else if ("英国".equals(current)) {
                l = -1;
            } else if ("英国".equals(name)) {
                l = 1;
            } else if ("德国".equals(current)) {
                l = -1;
            } else if ("德国".equals(name)) {
                l = 1;
            } else if ("澳大利亚".equals(current)) {
                l = -1;
            } else if ("澳大利亚".equals(name)) {
                l = 1;
            } else if ("泰国".equals(current)) {
                l = -1;
            } else if ("泰国".equals(name)) {
                l = 1;
            }
            return l;
        }
    }

    /**
     * Top level of the tree; its provinces are filled and sorted by the loader.
     */
    public static class BeanCountry extends Area {

        private ArrayList<BeanProvince> province = new ArrayList<>();

        public ArrayList<BeanProvince> getProvince() {
            return province;
        }

        public void setProvince(ArrayList<BeanProvince> province) {
            this.province = province;
        }

        /**
         * Searches only this country's provinces, by exact name, and returns null when none
         * matches.
         */
        public BeanProvince indexNameOf(String countryName) {
            BeanProvince country = null;
            for (BeanProvince c : province) {
                if (c.getName().equals(countryName)) {
                    country = c;
                    break;
                }
            }
            return country;
        }

        public BeanProvince indexCodeOf(String countryCode) {
            BeanProvince country = null;
            for (BeanProvince c : province) {
                if (c.getCode().equals(countryCode)) {
                    country = c;
                    break;
                }
            }
            return country;
        }
    }

    /**
     * Middle level of the tree; its cities carry codes derived from this province's code.
     */
    public static class BeanProvince extends Area {

        private ArrayList<BeanCity> city = new ArrayList<>();

        public ArrayList<BeanCity> getCity() {
            return city;
        }

        public void setCity(ArrayList<BeanCity> city) {
            this.city = city;
        }

        public BeanCity indexNameOf(String countryName) {
            BeanCity country = null;
            for (BeanCity c : city) {
                if (c.getName().equals(countryName)) {
                    country = c;
                    break;
                }
            }
            return country;
        }

        public BeanCity indexCodeOf(String countryCode) {
            BeanCity country = null;
            for (BeanCity c : city) {
                if (c.getCode().equals(countryCode)) {
                    country = c;
                    break;
                }
            }
            return country;
        }
    }

    /**
     * A city's county list stays empty when the asset gives the city as a plain string.
     */
    public static class BeanCity extends Area {

        private ArrayList<BeanCounty> county = new ArrayList<>();

        public ArrayList<BeanCounty> getCounty() {
            return county;
        }

        public void setCounty(ArrayList<BeanCounty> county) {
            this.county = county;
        }

        public BeanCounty indexNameOf(String countryName) {
            BeanCounty country = null;
            for (BeanCounty c : county) {
                if (c.getName().equals(countryName)) {
                    country = c;
                    break;
                }
            }
            return country;
        }

        public BeanCounty indexCodeOf(String countryCode) {
            BeanCounty country = null;
            for (BeanCounty c : county) {
                if (c.getCode().equals(countryCode)) {
                    country = c;
                    break;
                }
            }
            return country;
        }
    }

    /**
     * Leaf level of the tree; it adds nothing to Area's name and code.
     */
    public static class BeanCounty extends Area {

    }

    /**
     * Common base for the four levels; the comparator and the loader rely only on its name and
     * code.
     */
    private static class Area extends Bean {

        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

}
