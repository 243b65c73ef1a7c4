/*
 * Holds a list of section items, keeping the caller's list reference without copying it.
 */
package net.brivaria.sumafruits;

import java.util.ArrayList;

public class AutoImageSliderSectionItem {
   ArrayList<SectionDataModel.SectionItem> list;

    public AutoImageSliderSectionItem(ArrayList<SectionDataModel.SectionItem> list){
        this.list = list;

    }
}
