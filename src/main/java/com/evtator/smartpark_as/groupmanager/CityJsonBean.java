/*
 * Province entry of the city data used by a picker: the province name, its cities, and each city's
 * list of area names.
 */
package com.evtator.smartpark_as.groupmanager;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of the city data asset (province.json): its cities, each with its areas.
 */
public class CityJsonBean implements IPickerViewData {
    private String name;
    private List<City> city;

    public String getName() {
        return name;
    }

    /**
     * Returned as held, with no copy; it is null if the data had no city list.
     */
    public List<City> getCityList() {
        return city;
    }

    /**
     * The picker labels the province with its name.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
