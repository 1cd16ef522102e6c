// Stand-in for the MaterialChips library (not served): one chip, a label with an info text.
package com.pchmn.materialchips.model;

public interface ChipInterface {

    String getLabel();

    String getInfo();
}
