/*
 * Holds only compile-time constants and no methods, so the only code that runs is the static setup
 * of the arrays. The scalar ints named as indices take small values from 0 to 64. Each int array
 * lists id values in strictly ascending order, with no repeat inside one array. Read as positions
 * into these arrays, as the class comment describes them, an index value must stay below the
 * length of the array it is used with. The longest array has 65 entries and the next longest has
 * 42. Many constants share a value and several arrays share ids, so a value alone does not
 * identify one entry.
 */
package app.resources;

/** Alias for app specific styleable attribute ids and their indices */
public final class AttributeIds {
    /**
     * Each int here is a static final field set from a literal, so Java copies its value into any
     * class compiled against it. After one is changed, every user must be recompiled or it keeps
     * the old number. Name order does not give the value: A1 is 14 while A2 and A3 are 2 and 3,
     * and B below is 3 while the bare letters D through Z count up from 0.
     */
    public static final int styleableIndexA1 = 14;
    public static final int styleableIndexA2 = 2;
    public static final int styleableIndexA3 = 3;
    /**
     * The constants ending in 4, from A4 here through Z4, rise by one per letter from 19 to 44
     * with no gap, and LowerA5 carries the run on at 45. Only an array of at least 45 entries can
     * take Z4 as a position.
     */
    public static final int styleableIndexA4 = 19;
    /**
     * B is 3, outside the D-to-Z run that starts at 0 on D, and it has the same value as A3 and G.
     */
    public static final int styleableIndexB = 3;
    /**
     * The constants ending in 0 restart at 0 several times: B0, E0, I0, L0 and LowerT0 are all 0,
     * so the 0 suffix is not one shared sequence.
     */
    public static final int styleableIndexB0 = 0;
    public static final int styleableIndexB1 = 15;
    public static final int styleableIndexB3 = 4;
    public static final int styleableIndexB4 = 20;
    public static final int styleableIndexC0 = 1;
    public static final int styleableIndexC1 = 16;
    public static final int styleableIndexC2 = 0;
    public static final int styleableIndexC3 = 5;
    public static final int styleableIndexC4 = 21;
    /**
     * D through Z take 0 to 22 in letter order, which needs an array of at least 23 entries. Only
     * styleableIdsC (42), styleableIdsJ2 (34) and styleableIdsLowerG4 (65) are that long.
     */
    public static final int styleableIndexD = 0;
    public static final int styleableIndexD1 = 19;
    public static final int styleableIndexD2 = 1;
    public static final int styleableIndexD3 = 6;
    public static final int styleableIndexD4 = 22;
    public static final int styleableIndexE = 1;
    public static final int styleableIndexE0 = 0;
    public static final int styleableIndexE1 = 20;
    public static final int styleableIndexE2 = 2;
    public static final int styleableIndexE3 = 7;
    public static final int styleableIndexE4 = 23;
    public static final int styleableIndexF = 2;
    public static final int styleableIndexF0 = 1;
    public static final int styleableIndexF3 = 8;
    public static final int styleableIndexF4 = 24;
    public static final int styleableIndexG = 3;
    public static final int styleableIndexG0 = 2;
    /**
     * G1, H1 and I1 take 0 to 2, then K1 drops back to 1 and the values climb to R1 at 9, before
     * T1 restarts at 0.
     */
    public static final int styleableIndexG1 = 0;
    public static final int styleableIndexG2 = 0;
    public static final int styleableIndexG3 = 9;
    public static final int styleableIndexG4 = 25;
    public static final int styleableIndexH = 4;
    public static final int styleableIndexH1 = 1;
    public static final int styleableIndexH2 = 1;
    public static final int styleableIndexH4 = 26;
    public static final int styleableIndexI = 5;
    public static final int styleableIndexI0 = 0;
    public static final int styleableIndexI1 = 2;
    public static final int styleableIndexI2 = 2;
    public static final int styleableIndexI3 = 0;
    public static final int styleableIndexI4 = 27;
    public static final int styleableIndexJ = 6;
    public static final int styleableIndexJ0 = 1;
    public static final int styleableIndexJ3 = 1;
    public static final int styleableIndexJ4 = 28;
    public static final int styleableIndexK = 7;
    public static final int styleableIndexK1 = 1;
    public static final int styleableIndexK2 = 0;
    public static final int styleableIndexK3 = 2;
    public static final int styleableIndexK4 = 29;
    public static final int styleableIndexL = 8;
    public static final int styleableIndexL0 = 0;
    public static final int styleableIndexL1 = 2;
    public static final int styleableIndexL2 = 1;
    public static final int styleableIndexL3 = 3;
    public static final int styleableIndexL4 = 30;
    public static final int styleableIndexM = 9;
    public static final int styleableIndexM0 = 1;
    public static final int styleableIndexM1 = 3;
    public static final int styleableIndexM2 = 2;
    public static final int styleableIndexM3 = 4;
    public static final int styleableIndexM4 = 31;
    public static final int styleableIndexN = 10;
    public static final int styleableIndexN0 = 2;
    public static final int styleableIndexN1 = 4;
    public static final int styleableIndexN2 = 3;
    public static final int styleableIndexN3 = 5;
    public static final int styleableIndexN4 = 32;
    public static final int styleableIndexO = 11;
    public static final int styleableIndexO0 = 3;
    /**
     * O1 is 6, not 5: no constant in this 1 run takes 5 between N1 at 4 and O1.
     */
    public static final int styleableIndexO1 = 6;
    public static final int styleableIndexO2 = 4;
    public static final int styleableIndexO3 = 6;
    public static final int styleableIndexO4 = 33;
    public static final int styleableIndexP = 12;
    public static final int styleableIndexP0 = 4;
    public static final int styleableIndexP1 = 7;
    public static final int styleableIndexP2 = 5;
    public static final int styleableIndexP3 = 7;
    public static final int styleableIndexP4 = 34;
    public static final int styleableIndexQ = 13;
    public static final int styleableIndexQ0 = 5;
    public static final int styleableIndexQ1 = 8;
    public static final int styleableIndexQ2 = 6;
    public static final int styleableIndexQ4 = 35;
    public static final int styleableIndexR = 14;
    public static final int styleableIndexR0 = 6;
    public static final int styleableIndexR1 = 9;
    public static final int styleableIndexR2 = 7;
    public static final int styleableIndexR3 = 0;
    public static final int styleableIndexR4 = 36;
    public static final int styleableIndexS = 15;
    public static final int styleableIndexS0 = 7;
    public static final int styleableIndexS2 = 8;
    public static final int styleableIndexS3 = 1;
    public static final int styleableIndexS4 = 37;
    public static final int styleableIndexT = 16;
    public static final int styleableIndexT0 = 8;
    public static final int styleableIndexT1 = 0;
    public static final int styleableIndexT2 = 9;
    public static final int styleableIndexT3 = 2;
    public static final int styleableIndexT4 = 38;
    public static final int styleableIndexU = 17;
    public static final int styleableIndexU0 = 9;
    public static final int styleableIndexU1 = 1;
    public static final int styleableIndexU2 = 10;
    public static final int styleableIndexU3 = 3;
    public static final int styleableIndexU4 = 39;
    public static final int styleableIndexV = 18;
    public static final int styleableIndexV0 = 10;
    public static final int styleableIndexV1 = 2;
    public static final int styleableIndexV2 = 11;
    public static final int styleableIndexV3 = 4;
    public static final int styleableIndexV4 = 40;
    public static final int styleableIndexW = 19;
    public static final int styleableIndexW0 = 11;
    public static final int styleableIndexW1 = 3;
    public static final int styleableIndexW2 = 12;
    public static final int styleableIndexW3 = 5;
    public static final int styleableIndexW4 = 41;
    public static final int styleableIndexX = 20;
    public static final int styleableIndexX0 = 12;
    public static final int styleableIndexX1 = 4;
    public static final int styleableIndexX2 = 13;
    public static final int styleableIndexX3 = 6;
    public static final int styleableIndexX4 = 42;
    public static final int styleableIndexY = 21;
    /**
     * Y0 jumps from X0's 12 to 15, leaving 13 and 14 unnamed in this run, and Z0 follows at 16.
     */
    public static final int styleableIndexY0 = 15;
    public static final int styleableIndexY1 = 5;
    public static final int styleableIndexY2 = 14;
    public static final int styleableIndexY3 = 7;
    public static final int styleableIndexY4 = 43;
    public static final int styleableIndexZ = 22;
    public static final int styleableIndexZ0 = 16;
    public static final int styleableIndexZ1 = 6;
    public static final int styleableIndexZ2 = 15;
    public static final int styleableIndexZ3 = 8;
    public static final int styleableIndexZ4 = 44;
    /**
     * The 0 series carries on from Z0's 16 at 23 here, leaving 17 to 22 unnamed. It climbs to
     * LowerR0 at 41 before LowerT0 restarts at 0.
     */
    public static final int styleableIndexLowerA0 = 23;
    public static final int styleableIndexLowerA2 = 7;
    /**
     * LowerA3 starts at 16 although Z3 is 8, and the lower-case 3 values climb from here to
     * LowerP3 at 33.
     */
    public static final int styleableIndexLowerA3 = 16;
    public static final int styleableIndexLowerA4 = 9;
    /**
     * From 45 here up to LowerR5 at 64, these values exceed 41. Of all the arrays below, only the
     * 65-entry styleableIdsLowerG4 has room for them, and 64 is its last valid position.
     */
    public static final int styleableIndexLowerA5 = 45;
    public static final int styleableIndexLowerB = 0;
    public static final int styleableIndexLowerB0 = 24;
    public static final int styleableIndexLowerB1 = 0;
    public static final int styleableIndexLowerB2 = 8;
    public static final int styleableIndexLowerB3 = 17;
    public static final int styleableIndexLowerB4 = 10;
    public static final int styleableIndexLowerB5 = 46;
    public static final int styleableIndexLowerC = 1;
    public static final int styleableIndexLowerC0 = 25;
    public static final int styleableIndexLowerC2 = 9;
    public static final int styleableIndexLowerC3 = 18;
    /**
     * LowerC4 skips 11 after LowerB4's 10, and LowerD4 skips 13, so the lower-case 4 values are
     * not consecutive.
     */
    public static final int styleableIndexLowerC4 = 12;
    public static final int styleableIndexLowerC5 = 47;
    public static final int styleableIndexLowerD = 2;
    public static final int styleableIndexLowerD0 = 26;
    public static final int styleableIndexLowerD1 = 0;
    public static final int styleableIndexLowerD3 = 19;
    public static final int styleableIndexLowerD4 = 14;
    public static final int styleableIndexLowerD5 = 48;
    public static final int styleableIndexLowerE0 = 27;
    public static final int styleableIndexLowerE1 = 1;
    public static final int styleableIndexLowerE2 = 0;
    public static final int styleableIndexLowerE3 = 20;
    public static final int styleableIndexLowerE5 = 49;
    /**
     * LowerF restarts at 0 after LowerD's 2 and runs in letter order to LowerZ at 20. LowerE has
     * no bare constant.
     */
    public static final int styleableIndexLowerF = 0;
    public static final int styleableIndexLowerF0 = 28;
    public static final int styleableIndexLowerF2 = 1;
    public static final int styleableIndexLowerF3 = 21;
    public static final int styleableIndexLowerF4 = 0;
    public static final int styleableIndexLowerF5 = 50;
    public static final int styleableIndexLowerG = 1;
    public static final int styleableIndexLowerG0 = 29;
    public static final int styleableIndexLowerG1 = 0;
    public static final int styleableIndexLowerG2 = 2;
    public static final int styleableIndexLowerG3 = 22;
    public static final int styleableIndexLowerG5 = 51;
    public static final int styleableIndexLowerH = 2;
    public static final int styleableIndexLowerH0 = 30;
    public static final int styleableIndexLowerH1 = 1;
    public static final int styleableIndexLowerH2 = 3;
    public static final int styleableIndexLowerH3 = 23;
    public static final int styleableIndexLowerH4 = 0;
    public static final int styleableIndexLowerH5 = 52;
    public static final int styleableIndexLowerI = 3;
    public static final int styleableIndexLowerI0 = 31;
    public static final int styleableIndexLowerI1 = 2;
    public static final int styleableIndexLowerI2 = 4;
    public static final int styleableIndexLowerI3 = 24;
    public static final int styleableIndexLowerI4 = 1;
    public static final int styleableIndexLowerI5 = 53;
    public static final int styleableIndexLowerJ = 4;
    public static final int styleableIndexLowerJ0 = 32;
    public static final int styleableIndexLowerJ2 = 5;
    public static final int styleableIndexLowerJ3 = 25;
    public static final int styleableIndexLowerJ4 = 2;
    public static final int styleableIndexLowerJ5 = 54;
    public static final int styleableIndexLowerK = 5;
    public static final int styleableIndexLowerK0 = 33;
    public static final int styleableIndexLowerK1 = 0;
    public static final int styleableIndexLowerK2 = 6;
    public static final int styleableIndexLowerK3 = 26;
    public static final int styleableIndexLowerK4 = 3;
    /**
     * LowerK5 is 57, skipping 55 and 56 after LowerJ5's 54.
     */
    public static final int styleableIndexLowerK5 = 57;
    public static final int styleableIndexLowerL = 6;
    public static final int styleableIndexLowerL0 = 34;
    public static final int styleableIndexLowerL2 = 7;
    /**
     * LowerL3 is 29, skipping 27 and 28 after LowerK3's 26.
     */
    public static final int styleableIndexLowerL3 = 29;
    public static final int styleableIndexLowerL4 = 4;
    public static final int styleableIndexLowerL5 = 58;
    public static final int styleableIndexLowerM = 7;
    public static final int styleableIndexLowerM0 = 35;
    public static final int styleableIndexLowerM1 = 0;
    /**
     * LowerM2 is 11, skipping 8 to 10 after LowerL2's 7.
     */
    public static final int styleableIndexLowerM2 = 11;
    public static final int styleableIndexLowerM3 = 30;
    public static final int styleableIndexLowerM4 = 5;
    public static final int styleableIndexLowerM5 = 59;
    public static final int styleableIndexLowerN = 8;
    public static final int styleableIndexLowerN0 = 36;
    public static final int styleableIndexLowerN1 = 1;
    public static final int styleableIndexLowerN2 = 12;
    public static final int styleableIndexLowerN3 = 31;
    public static final int styleableIndexLowerN4 = 6;
    public static final int styleableIndexLowerN5 = 60;
    public static final int styleableIndexLowerO = 9;
    public static final int styleableIndexLowerO0 = 37;
    public static final int styleableIndexLowerO1 = 2;
    public static final int styleableIndexLowerO3 = 32;
    public static final int styleableIndexLowerO4 = 7;
    public static final int styleableIndexLowerO5 = 61;
    public static final int styleableIndexLowerP = 10;
    /**
     * LowerP0 is 39, skipping 38 after LowerO0's 37.
     */
    public static final int styleableIndexLowerP0 = 39;
    public static final int styleableIndexLowerP1 = 3;
    public static final int styleableIndexLowerP2 = 0;
    public static final int styleableIndexLowerP3 = 33;
    public static final int styleableIndexLowerP4 = 8;
    public static final int styleableIndexLowerP5 = 62;
    public static final int styleableIndexLowerQ = 11;
    public static final int styleableIndexLowerQ0 = 40;
    public static final int styleableIndexLowerQ1 = 4;
    public static final int styleableIndexLowerQ2 = 1;
    public static final int styleableIndexLowerQ4 = 9;
    public static final int styleableIndexLowerQ5 = 63;
    public static final int styleableIndexLowerR = 12;
    public static final int styleableIndexLowerR0 = 41;
    public static final int styleableIndexLowerR1 = 5;
    public static final int styleableIndexLowerR3 = 0;
    public static final int styleableIndexLowerR4 = 10;
    public static final int styleableIndexLowerR5 = 64;
    public static final int styleableIndexLowerS = 13;
    public static final int styleableIndexLowerS1 = 6;
    public static final int styleableIndexLowerS2 = 0;
    public static final int styleableIndexLowerS4 = 11;
    public static final int styleableIndexLowerT = 14;
    /**
     * From LowerT on, several series restart near zero: LowerT0, LowerT3 and LowerT5 are all 0.
     * LowerT5 breaks the 5 run that ended at 64.
     */
    public static final int styleableIndexLowerT0 = 0;
    public static final int styleableIndexLowerT1 = 7;
    public static final int styleableIndexLowerT2 = 1;
    public static final int styleableIndexLowerT3 = 0;
    public static final int styleableIndexLowerT4 = 12;
    public static final int styleableIndexLowerT5 = 0;
    public static final int styleableIndexLowerU = 15;
    public static final int styleableIndexLowerU0 = 1;
    public static final int styleableIndexLowerU1 = 8;
    public static final int styleableIndexLowerU4 = 13;
    public static final int styleableIndexLowerU5 = 1;
    public static final int styleableIndexLowerV = 16;
    public static final int styleableIndexLowerV0 = 2;
    public static final int styleableIndexLowerV1 = 9;
    public static final int styleableIndexLowerV2 = 0;
    public static final int styleableIndexLowerV3 = 0;
    public static final int styleableIndexLowerV4 = 14;
    public static final int styleableIndexLowerV5 = 2;
    public static final int styleableIndexLowerW = 17;
    public static final int styleableIndexLowerW0 = 3;
    public static final int styleableIndexLowerW1 = 10;
    public static final int styleableIndexLowerW2 = 1;
    public static final int styleableIndexLowerW4 = 15;
    public static final int styleableIndexLowerX = 18;
    public static final int styleableIndexLowerX0 = 4;
    public static final int styleableIndexLowerX1 = 11;
    public static final int styleableIndexLowerX3 = 0;
    public static final int styleableIndexLowerX4 = 16;
    public static final int styleableIndexLowerY = 19;
    public static final int styleableIndexLowerY0 = 5;
    public static final int styleableIndexLowerY1 = 12;
    public static final int styleableIndexLowerY2 = 0;
    public static final int styleableIndexLowerY3 = 1;
    public static final int styleableIndexLowerY4 = 17;
    public static final int styleableIndexLowerZ = 20;
    public static final int styleableIndexLowerZ0 = 6;
    public static final int styleableIndexLowerZ1 = 13;
    public static final int styleableIndexLowerZ2 = 1;
    public static final int styleableIndexLowerZ3 = 2;
    public static final int styleableIndexLowerZ4 = 18;
    /**
     * Three ids, so the valid positions are 0 to 2.
     */
    public static final int[] styleableIdsLowerA = new int[]{2130969212, 2130969213, 2130969214};
    /**
     * 22 ids, positions 0 to 21. It ends with 2130969481 and 2130969484, the pair that alone makes
     * up styleableIdsLowerU2 and that also appears in styleableIdsC, K0, LowerL1, LowerD2, J2 and
     * LowerG4.
     */
    public static final int[] styleableIdsLowerE = new int[]{16843039, 16843040, 16843840, 2130968650, 2130968664,
            2130968665, 2130968666, 2130968667, 2130968668, 2130968670, 2130968671, 2130968672, 2130969049,
            2130969243, 2130969244, 2130969245, 2130969402, 2130969404, 2130969405, 2130969408, 2130969481,
            2130969484};
    /**
     * 13 ids, positions 0 to 12. The ids are not evenly spaced: 2130968723 is followed by
     * 2130968725, so a position cannot be worked out from an id by subtraction.
     */
    public static final int[] styleableIdsA = new int[]{16843071, 16843072, 2130968721, 2130968722, 2130968723,
            2130968725, 2130968726, 2130968727, 2130968864, 2130968865, 2130968867, 2130968868, 2130968870};
    /**
     * 42 ids, positions 0 to 41, the second-longest array here; any index above 41 falls outside
     * it.
     */
    public static final int[] styleableIdsC = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968746, 2130968747, 2130968751, 2130968752, 2130968754, 2130968755, 2130968756,
            2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968769,
            2130968770, 2130968771, 2130968773, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792,
            2130968793, 2130968794, 2130968965, 2130969060, 2130969073, 2130969077, 2130969462, 2130969481,
            2130969484, 2130969491, 2130969629, 2130969644};
    /**
     * Seven ids, positions 0 to 6. It shares 2130969478 and 2130969498 with styleableIdsF1.
     */
    public static final int[] styleableIdsLowerS0 = new int[]{2130968745, 2130968765, 2130968766, 2130968767,
            2130969478, 2130969497, 2130969498};
    /**
     * Two ids, positions 0 and 1.
     */
    public static final int[] styleableIdsA0 = new int[]{2130968784, 2130968787};
    /**
     * Three ids. Its middle value, 2130969274, is also the single entry of styleableIdsLowerQ3.
     */
    public static final int[] styleableIdsD0 = new int[]{2130968785, 2130969274, 2130969479};
    /**
     * Two ids. Its first value is the only entry of styleableIdsLowerA1.
     */
    public static final int[] styleableIdsH0 = new int[]{2130968662, 2130968663};
    /**
     * 17 ids, positions 0 to 16. It opens with 16842766, which also opens styleableIdsLowerG4.
     */
    public static final int[] styleableIdsK0 = new int[]{16842766, 2130968650, 2130968651, 2130968676, 2130968951,
            2130968965, 2130968996, 2130968997, 2130969060, 2130969071, 2130969288, 2130969438, 2130969462,
            2130969481, 2130969484, 2130969491, 2130969723};
    /**
     * A single id, so only position 0 is valid.
     */
    public static final int[] styleableIdsLowerA1 = new int[]{2130968662};
    /**
     * Two ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerC1 = new int[]{2130969123, 2130969220};
    /**
     * Three ids, positions 0 to 2.
     */
    public static final int[] styleableIdsLowerF1 = new int[]{16843017, 16843264, 2130969046};
    /**
     * A single id, so only position 0 is valid.
     */
    public static final int[] styleableIdsLowerJ1 = new int[]{16843296};
    /**
     * 21 ids, positions 0 to 20. It holds the four consecutive values 16843191 to 16843194 that
     * also open styleableIdsS1.
     */
    public static final int[] styleableIdsLowerL1 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194,
            16843237, 2130968650, 2130968651, 2130968880, 2130968951, 2130969072, 2130969074, 2130969075,
            2130969076, 2130969078, 2130969079, 2130969462, 2130969481, 2130969484, 2130969531, 2130969532};
    /**
     * Three ids, positions 0 to 2.
     */
    public static final int[] styleableIdsF1 = new int[]{2130968744, 2130969478, 2130969498};
    /**
     * Ten ids, positions 0 to 9, ending in three consecutive values.
     */
    public static final int[] styleableIdsJ1 = new int[]{16843277, 2130968906, 2130968907, 2130968908, 2130968909,
            2130969389, 2130969448, 2130969773, 2130969774, 2130969775};
    /**
     * Ten ids, positions 0 to 9.
     */
    public static final int[] styleableIdsS1 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969104,
            2130969116, 2130969117, 2130969124, 2130969125, 2130969129};
    /**
     * 13 ids, positions 0 to 12. Its last two values also end styleableIdsLowerL1.
     */
    public static final int[] styleableIdsLowerD2 = new int[]{16843237, 2130968724, 2130968746, 2130968748,
            2130968749, 2130968750, 2130968751, 2130969462, 2130969481, 2130969484, 2130969525, 2130969531,
            2130969532};
    /**
     * Two ids, the same two in the same order as styleableIdsLowerR2, but the two fields hold
     * separate array objects, so comparing them with == gives false.
     */
    public static final int[] styleableIdsLowerO2 = new int[]{2130968712, 2130969725};
    public static final int[] styleableIdsLowerR2 = new int[]{2130968712, 2130969725};
    /**
     * Two ids, positions 0 and 1.
     */
    public static final int[] styleableIdsLowerU2 = new int[]{2130969481, 2130969484};
    /**
     * Three ids. Its last two match the last two of styleableIdsB2, while the first differs.
     */
    public static final int[] styleableIdsLowerX2 = new int[]{16843958, 16844159, 2130969219};
    public static final int[] styleableIdsB2 = new int[]{16842804, 16844159, 2130969219};
    /**
     * Three ids, positions 0 to 2.
     */
    public static final int[] styleableIdsF2 = new int[]{2130969383, 2130969540, 2130969670};
    /**
     * 34 ids, positions 0 to 33.
     */
    public static final int[] styleableIdsJ2 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968679,
            2130968923, 2130968924, 2130968942, 2130968951, 2130969053, 2130969103, 2130969105, 2130969107,
            2130969108, 2130969109, 2130969110, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120,
            2130969121, 2130969122, 2130969126, 2130969129, 2130969130, 2130969322, 2130969481, 2130969484,
            2130969534, 2130969535, 2130969536, 2130969537, 2130969691};
    /**
     * This array and the next two each hold a single id, so only position 0 is valid in them.
     */
    public static final int[] styleableIdsLowerQ3 = new int[]{2130969274};
    public static final int[] styleableIdsLowerS3 = new int[]{2130969098};
    public static final int[] styleableIdsLowerU3 = new int[]{2130968669};
    /**
     * Ten ids, positions 0 to 9. The run skips 2130968880, which appears in styleableIdsLowerL1
     * instead.
     */
    public static final int[] styleableIdsLowerW3 = new int[]{2130968875, 2130968876, 2130968877, 2130968878,
            2130968879, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885};
    /**
     * Eight ids, positions 0 to 7.
     */
    public static final int[] styleableIdsH3 = new int[]{16843039, 2130968612, 2130968626, 2130968647, 2130968650,
            2130968651, 2130968951, 2130969284};
    /**
     * 16 ids, positions 0 to 15.
     */
    public static final int[] styleableIdsQ3 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969034, 2130969043, 2130969584,
            2130969639};
    /**
     * A single id, so only position 0 is valid.
     */
    public static final int[] styleableIdsLowerE4 = new int[]{2130969634};
    /**
     * 65 ids, positions 0 to 64, the longest array here. Its last position equals the largest
     * index constant in this class.
     */
    public static final int[] styleableIdsLowerG4 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088,
            2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690,
            2130968691, 2130968692, 2130968693, 2130968886, 2130968887, 2130968888, 2130968889, 2130968890,
            2130968891, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968966,
            2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968975, 2130969055,
            2130969056, 2130969057, 2130969058, 2130969063, 2130969064, 2130969065, 2130969066, 2130969412,
            2130969413, 2130969414, 2130969415, 2130969416, 2130969425, 2130969426, 2130969427, 2130969434,
            2130969435, 2130969436, 2130969481, 2130969484, 2130969517, 2130969518, 2130969519, 2130969520,
            2130969521, 2130969544, 2130969545, 2130969546};
    /**
     * Three ids, positions 0 to 2. Its first value also opens styleableIdsC and styleableIdsB2.
     */
    public static final int[] styleableIdsLowerS5 = new int[]{16842804, 2130968963, 2130968964};
}
