/*
 * Holds fixed lookup tables: twenty-seven int arrays, styleable_01 to styleable_27, each listing
 * numeric ids, plus int constants that name positions inside them. A constant attr_NN_i is only
 * meaningful as an index into styleable_NN, so a caller reads styleable_NN[attr_NN_i]. For
 * example, attr_01_7 is 7 and styleable_01[7] is 2130903143. Every field is assigned exactly once
 * in the static initializer, which runs the first time the class is used, and no code here changes
 * any of them afterwards.
 */
package app.ui.resources;

// Attribute arrays in declaration order; attr_NN_i holds the value i and
// belongs to the array styleable_NN.
public final class StyleableIds {
  /**
   * Twenty-nine entries, indices 0 to 28. The attr_01 constants name only 0 to 3, 7, 9, 10, 12 to
   * 15, 17, 20, 22 and 25 to 28, so entries such as index 4 or 24 have no named index here. The
   * highest constant, attr_01_28, reaches the last entry, 2130903325.
   */
  public static final int[] styleable_01;

  /**
   * The declarations below mix constants from many arrays in one list. To find the ones for a
   * given array, search for the NN part of the name, because their place in this list says nothing
   * about which array they belong to.
   */
  public static final int attr_04_3;
  /**
   * styleable_10 holds 127 entries, so its valid indices run from 0 to 126. attr_10_117 through
   * attr_10_126 name its last ten positions: attr_10_117 gives 2130903329 and attr_10_126 gives
   * the final entry, 2130903346.
   */
  public static final int attr_10_117;
  public static final int attr_17_9;
  public static final int attr_23_2;
  public static final int attr_04_4;
  public static final int attr_10_118;
  public static final int attr_17_10;
  public static final int attr_23_3;
  public static final int attr_04_5;
  public static final int attr_10_119;
  public static final int attr_17_11;
  public static final int attr_23_4;
  public static final int attr_10_120;
  public static final int attr_17_12;
  public static final int attr_23_5;
  public static final int attr_05_0;
  public static final int attr_10_121;
  public static final int attr_17_13;
  public static final int attr_23_10;
  public static final int attr_05_1;
  public static final int attr_10_122;
  public static final int attr_17_14;
  public static final int attr_23_11;
  public static final int attr_05_2;
  public static final int attr_10_123;
  public static final int attr_17_15;
  public static final int attr_23_12;
  public static final int attr_05_3;
  public static final int attr_10_124;
  public static final int attr_17_16;
  public static final int attr_23_13;
  public static final int attr_05_4;
  public static final int attr_10_125;
  public static final int attr_17_17;
  public static final int attr_23_14;
  public static final int attr_05_5;
  public static final int attr_10_126;
  public static final int attr_17_18;
  public static final int attr_23_15;
  public static final int attr_05_6;
  public static final int attr_17_19;
  public static final int attr_05_7;
  public static final int attr_11_0;
  public static final int attr_17_20;
  public static final int attr_24_0;
  public static final int attr_17_21;
  public static final int attr_24_2;
  public static final int attr_06_1;
  public static final int attr_12_0;
  public static final int attr_17_22;
  public static final int attr_24_3;
  public static final int attr_06_2;
  public static final int attr_12_1;
  public static final int attr_24_4;
  public static final int attr_06_3;
  public static final int attr_12_2;
  public static final int attr_18_1;
  public static final int attr_24_5;
  public static final int attr_12_3;
  public static final int attr_18_5;
  public static final int attr_24_6;
  public static final int attr_07_0;
  public static final int attr_18_7;
  public static final int attr_24_7;
  public static final int attr_07_1;
  public static final int attr_13_0;
  public static final int attr_18_8;
  public static final int attr_24_8;
  public static final int attr_07_2;
  public static final int attr_13_1;
  public static final int attr_24_9;
  public static final int attr_07_3;
  public static final int attr_13_2;
  public static final int attr_19_0;
  public static final int attr_24_10;
  public static final int attr_13_3;
  public static final int attr_19_2;
  public static final int attr_24_11;
  public static final int attr_08_0;
  public static final int attr_24_12;
  public static final int attr_08_1;
  public static final int attr_14_0;
  public static final int attr_20_0;
  public static final int attr_24_13;
  public static final int attr_08_2;
  public static final int attr_14_1;
  public static final int attr_20_1;
  public static final int attr_24_14;
  public static final int attr_08_3;
  public static final int attr_14_2;
  public static final int attr_24_15;
  public static final int attr_08_4;
  public static final int attr_14_3;
  public static final int attr_21_0;
  public static final int attr_24_16;
  public static final int attr_01_0;
  public static final int attr_08_5;
  public static final int attr_14_4;
  public static final int attr_21_1;
  public static final int attr_24_17;
  public static final int attr_01_1;
  public static final int attr_08_6;
  public static final int attr_14_5;
  public static final int attr_21_2;
  public static final int attr_24_18;
  public static final int attr_01_2;
  public static final int attr_14_6;
  public static final int attr_21_3;
  public static final int attr_24_19;
  public static final int attr_01_3;
  public static final int attr_09_1;
  public static final int attr_14_7;
  public static final int attr_21_4;
  public static final int attr_24_20;
  public static final int attr_01_7;
  public static final int attr_09_2;
  public static final int attr_14_8;
  public static final int attr_21_5;
  public static final int attr_24_21;
  public static final int attr_01_9;
  public static final int attr_09_3;
  public static final int attr_21_6;
  public static final int attr_24_22;
  public static final int attr_01_10;
  public static final int attr_09_4;
  public static final int attr_15_0;
  public static final int attr_21_7;
  public static final int attr_24_23;
  public static final int attr_01_12;
  public static final int attr_09_5;
  public static final int attr_15_1;
  public static final int attr_21_8;
  public static final int attr_24_24;
  public static final int attr_01_13;
  public static final int attr_09_6;
  public static final int attr_21_9;
  public static final int attr_24_25;
  public static final int attr_01_14;
  public static final int attr_09_7;
  public static final int attr_16_0;
  public static final int attr_21_10;
  public static final int attr_24_26;
  public static final int attr_01_15;
  public static final int attr_09_8;
  public static final int attr_16_1;
  public static final int attr_21_11;
  public static final int attr_24_27;
  public static final int attr_01_17;
  public static final int attr_09_9;
  public static final int attr_16_2;
  public static final int attr_21_12;
  public static final int attr_24_28;
  public static final int attr_01_20;
  public static final int attr_09_10;
  public static final int attr_16_3;
  public static final int attr_21_13;
  public static final int attr_24_29;
  public static final int attr_01_22;
  public static final int attr_09_11;
  public static final int attr_16_4;
  public static final int attr_21_14;
  public static final int attr_01_25;
  public static final int attr_09_12;
  public static final int attr_16_5;
  public static final int attr_21_15;
  public static final int attr_25_0;
  public static final int attr_01_26;
  public static final int attr_09_13;
  public static final int attr_21_16;
  public static final int attr_25_4;
  public static final int attr_01_27;
  public static final int attr_09_14;
  public static final int attr_17_0;
  public static final int attr_01_28;
  public static final int attr_09_15;
  public static final int attr_17_1;
  public static final int attr_22_0;
  public static final int attr_26_0;
  public static final int attr_09_18;
  public static final int attr_17_2;
  public static final int attr_22_1;
  public static final int attr_26_1;
  public static final int attr_02_0;
  public static final int attr_09_19;
  public static final int attr_17_3;
  public static final int attr_22_2;
  public static final int attr_26_2;
  public static final int attr_17_4;
  public static final int attr_22_3;
  public static final int attr_03_0;
  public static final int attr_10_0;
  public static final int attr_17_5;
  public static final int attr_22_4;
  public static final int attr_27_0;
  public static final int attr_10_1;
  public static final int attr_17_6;
  public static final int attr_27_1;
  public static final int attr_04_0;
  public static final int attr_10_86;
  public static final int attr_17_7;
  public static final int attr_23_0;
  public static final int attr_27_2;
  public static final int attr_04_2;
  public static final int attr_10_116;
  public static final int attr_17_8;
  public static final int attr_23_1;

  /**
   * Holds a single id, so attr_02_0 is the only valid index into it.
   */
  public static final int[] styleable_02;

  /**
   * Also a single entry, reached only through attr_03_0.
   */
  public static final int[] styleable_03;

  /**
   * Shares five ids with styleable_01, but at different positions. 2130903325 sits at index 5 here
   * (attr_04_5) and at index 28 in styleable_01 (attr_01_28), so an index constant must only be
   * used against its own array. Index 1 of this array has no constant.
   */
  public static final int[] styleable_04;

  /**
   * Eight entries, and every index from 0 to 7 is named, by attr_05_0 through attr_05_7.
   */
  public static final int[] styleable_05;

  /**
   * Four entries, but constants exist only for indices 1 to 3. Index 0 has none.
   */
  public static final int[] styleable_06;

  /**
   * Four entries, all named by attr_07_0 through attr_07_3.
   */
  public static final int[] styleable_07;

  /**
   * Seven entries, all named by attr_08_0 through attr_08_6. Its first id, 16842804, is also index
   * 0 of styleable_09.
   */
  public static final int[] styleable_08;

  /**
   * Twenty-two entries. Constants cover indices 1 to 15, 18 and 19. The ids at indices 16, 17, 20
   * and 21 reappear in styleable_23 at indices 12 to 15, where attr_23_12 to attr_23_15 name them.
   */
  public static final int[] styleable_09;

  /**
   * The largest table, with 127 entries, yet constants exist only for indices 0, 1, 86 and 116 to
   * 126. Worked example: attr_10_86 is 86, which falls in the eleventh row of eight (entries 80 to
   * 87) at offset 6, giving 2130903247.
   */
  public static final int[] styleable_10;

  /**
   * A single entry, named by attr_11_0.
   */
  public static final int[] styleable_11;

  /**
   * Four entries, all named by attr_12_0 through attr_12_3.
   */
  public static final int[] styleable_12;

  /**
   * Four entries, all named by attr_13_0 through attr_13_3.
   */
  public static final int[] styleable_13;

  /**
   * Nine entries, all named by attr_14_0 through attr_14_8.
   */
  public static final int[] styleable_14;

  /**
   * Two entries, named by attr_15_0 and attr_15_1.
   */
  public static final int[] styleable_15;

  /**
   * Six entries, all named by attr_16_0 through attr_16_5. Several of these ids also occur in
   * styleable_17, one position later or more.
   */
  public static final int[] styleable_16;

  /**
   * Twenty-three entries, every index from 0 to 22 named. 16842766 is index 1 here but index 0 in
   * styleable_16, so attr_16_0 and attr_17_1 both yield it.
   */
  public static final int[] styleable_17;

  /**
   * Nine entries, with constants only for indices 1, 5, 7 and 8.
   */
  public static final int[] styleable_18;

  /**
   * Three entries. Only indices 0 and 2 are named, and index 1 has no constant.
   */
  public static final int[] styleable_19;

  /**
   * Two entries, named by attr_20_0 and attr_20_1.
   */
  public static final int[] styleable_20;

  /**
   * Seventeen entries, all named by attr_21_0 through attr_21_16.
   */
  public static final int[] styleable_21;

  /**
   * Five entries, all named by attr_22_0 through attr_22_4.
   */
  public static final int[] styleable_22;

  /**
   * Sixteen entries. Constants cover 0 to 5 and 10 to 15, while indices 6 to 9 are left unnamed.
   */
  public static final int[] styleable_23;

  /**
   * Thirty entries, every index named except 1. It shares 2130903139 to 2130903144 with
   * styleable_01: attr_24_5 and attr_01_3 both yield 2130903139, two positions apart.
   */
  public static final int[] styleable_24;

  /**
   * Five entries, with constants only for indices 0 and 4.
   */
  public static final int[] styleable_25;

  /**
   * Three entries, all named by attr_26_0 through attr_26_2.
   */
  public static final int[] styleable_26;

  /**
   * Three entries, all named by attr_27_0 through attr_27_2.
   */
  public static final int[] styleable_27;

  static {
    // These fields get their values here rather than in their declarations, so they are not
    // compile-time constants. Other classes read them at run time instead of inlining them, and
    // they cannot serve as switch case labels. Each blank final must be assigned exactly once in
    // this block, or the class does not compile.
    attr_04_3 = 3;
    attr_10_117 = 117;
    attr_17_9 = 9;
    attr_23_2 = 2;
    attr_04_4 = 4;
    attr_10_118 = 118;
    attr_17_10 = 10;
    attr_23_3 = 3;
    attr_04_5 = 5;
    attr_10_119 = 119;
    attr_17_11 = 11;
    attr_23_4 = 4;
    attr_10_120 = 120;
    attr_17_12 = 12;
    attr_23_5 = 5;
    attr_05_0 = 0;
    attr_10_121 = 121;
    attr_17_13 = 13;
    attr_23_10 = 10;
    attr_05_1 = 1;
    attr_10_122 = 122;
    attr_17_14 = 14;
    attr_23_11 = 11;
    attr_05_2 = 2;
    attr_10_123 = 123;
    attr_17_15 = 15;
    attr_23_12 = 12;
    attr_05_3 = 3;
    attr_10_124 = 124;
    attr_17_16 = 16;
    attr_23_13 = 13;
    attr_05_4 = 4;
    attr_10_125 = 125;
    attr_17_17 = 17;
    attr_23_14 = 14;
    attr_05_5 = 5;
    attr_10_126 = 126;
    attr_17_18 = 18;
    attr_23_15 = 15;
    attr_05_6 = 6;
    attr_17_19 = 19;
    attr_05_7 = 7;
    attr_11_0 = 0;
    attr_17_20 = 20;
    attr_24_0 = 0;
    attr_17_21 = 21;
    attr_24_2 = 2;
    attr_06_1 = 1;
    attr_12_0 = 0;
    attr_17_22 = 22;
    attr_24_3 = 3;
    attr_06_2 = 2;
    attr_12_1 = 1;
    attr_24_4 = 4;
    attr_06_3 = 3;
    attr_12_2 = 2;
    attr_18_1 = 1;
    attr_24_5 = 5;
    attr_12_3 = 3;
    attr_18_5 = 5;
    attr_24_6 = 6;
    attr_07_0 = 0;
    attr_18_7 = 7;
    attr_24_7 = 7;
    attr_07_1 = 1;
    attr_13_0 = 0;
    attr_18_8 = 8;
    attr_24_8 = 8;
    attr_07_2 = 2;
    attr_13_1 = 1;
    attr_24_9 = 9;
    attr_07_3 = 3;
    attr_13_2 = 2;
    attr_19_0 = 0;
    attr_24_10 = 10;
    attr_13_3 = 3;
    attr_19_2 = 2;
    attr_24_11 = 11;
    attr_08_0 = 0;
    attr_24_12 = 12;
    attr_08_1 = 1;
    attr_14_0 = 0;
    attr_20_0 = 0;
    attr_24_13 = 13;
    attr_08_2 = 2;
    attr_14_1 = 1;
    attr_20_1 = 1;
    attr_24_14 = 14;
    attr_08_3 = 3;
    attr_14_2 = 2;
    attr_24_15 = 15;
    attr_08_4 = 4;
    attr_14_3 = 3;
    attr_21_0 = 0;
    attr_24_16 = 16;
    attr_01_0 = 0;
    attr_08_5 = 5;
    attr_14_4 = 4;
    attr_21_1 = 1;
    attr_24_17 = 17;
    attr_01_1 = 1;
    attr_08_6 = 6;
    attr_14_5 = 5;
    attr_21_2 = 2;
    attr_24_18 = 18;
    attr_01_2 = 2;
    attr_14_6 = 6;
    attr_21_3 = 3;
    attr_24_19 = 19;
    attr_01_3 = 3;
    attr_09_1 = 1;
    attr_14_7 = 7;
    attr_21_4 = 4;
    attr_24_20 = 20;
    attr_01_7 = 7;
    attr_09_2 = 2;
    attr_14_8 = 8;
    attr_21_5 = 5;
    attr_24_21 = 21;
    attr_01_9 = 9;
    attr_09_3 = 3;
    attr_21_6 = 6;
    attr_24_22 = 22;
    attr_01_10 = 10;
    attr_09_4 = 4;
    attr_15_0 = 0;
    attr_21_7 = 7;
    attr_24_23 = 23;
    attr_01_12 = 12;
    attr_09_5 = 5;
    attr_15_1 = 1;
    attr_21_8 = 8;
    attr_24_24 = 24;
    attr_01_13 = 13;
    attr_09_6 = 6;
    attr_21_9 = 9;
    attr_24_25 = 25;
    attr_01_14 = 14;
    attr_09_7 = 7;
    attr_16_0 = 0;
    attr_21_10 = 10;
    attr_24_26 = 26;
    attr_01_15 = 15;
    attr_09_8 = 8;
    attr_16_1 = 1;
    attr_21_11 = 11;
    attr_24_27 = 27;
    attr_01_17 = 17;
    attr_09_9 = 9;
    attr_16_2 = 2;
    attr_21_12 = 12;
    attr_24_28 = 28;
    attr_01_20 = 20;
    attr_09_10 = 10;
    attr_16_3 = 3;
    attr_21_13 = 13;
    attr_24_29 = 29;
    attr_01_22 = 22;
    attr_09_11 = 11;
    attr_16_4 = 4;
    attr_21_14 = 14;
    attr_01_25 = 25;
    attr_09_12 = 12;
    attr_16_5 = 5;
    attr_21_15 = 15;
    attr_25_0 = 0;
    attr_01_26 = 26;
    attr_09_13 = 13;
    attr_21_16 = 16;
    attr_25_4 = 4;
    attr_01_27 = 27;
    attr_09_14 = 14;
    attr_17_0 = 0;
    attr_01_28 = 28;
    attr_09_15 = 15;
    attr_17_1 = 1;
    attr_22_0 = 0;
    attr_26_0 = 0;
    attr_09_18 = 18;
    attr_17_2 = 2;
    attr_22_1 = 1;
    attr_26_1 = 1;
    attr_02_0 = 0;
    attr_09_19 = 19;
    attr_17_3 = 3;
    attr_22_2 = 2;
    attr_26_2 = 2;
    attr_17_4 = 4;
    attr_22_3 = 3;
    attr_03_0 = 0;
    attr_10_0 = 0;
    attr_17_5 = 5;
    attr_22_4 = 4;
    attr_27_0 = 0;
    attr_10_1 = 1;
    attr_17_6 = 6;
    attr_27_1 = 1;
    attr_04_0 = 0;
    attr_10_86 = 86;
    attr_17_7 = 7;
    attr_23_0 = 0;
    attr_27_2 = 2;
    attr_04_2 = 2;
    attr_10_116 = 116;
    attr_17_8 = 8;
    attr_23_1 = 1;
    // Every array below lists its ids in ascending numeric order. Inserting or removing an id
    // shifts each later position, so every constant for that array at or past that point must be
    // renumbered, in both its declaration and its assignment above. No assignment here reads
    // another field, so the order of statements in this block does not affect any value.
    styleable_01 = new int[] {
      2130903094, 2130903095, 2130903096, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143,
      2130903144, 2130903147, 2130903152, 2130903153, 2130903172, 2130903190, 2130903191, 2130903192,
      2130903193, 2130903194, 2130903201, 2130903204, 2130903231, 2130903239, 2130903251, 2130903254,
      2130903255, 2130903285, 2130903288, 2130903316, 2130903325
    };
    styleable_02 = new int[] {
      16842931
    };
    styleable_03 = new int[] {
      16843071
    };
    styleable_04 = new int[] {
      2130903094, 2130903095, 2130903122, 2130903190, 2130903288, 2130903325
    };
    styleable_05 = new int[] {
      16842994, 2130903108, 2130903109, 2130903220, 2130903221, 2130903236, 2130903274, 2130903275
    };
    styleable_06 = new int[] {
      16843033, 2130903280, 2130903314, 2130903315
    };
    styleable_07 = new int[] {
      16843074, 2130903311, 2130903312, 2130903313
    };
    styleable_08 = new int[] {
      16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    styleable_09 = new int[] {
      16842804, 2130903089, 2130903090, 2130903091, 2130903092, 2130903093, 2130903157, 2130903158,
      2130903159, 2130903160, 2130903162, 2130903163, 2130903164, 2130903165, 2130903173, 2130903175,
      2130903177, 2130903186, 2130903207, 2130903215, 2130903294, 2130903305
    };
    styleable_10 = new int[] {
      16842839, 16842926, 2130903040, 2130903041, 2130903042, 2130903043, 2130903044, 2130903045,
      2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903054,
      2130903055, 2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062,
      2130903063, 2130903064, 2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070,
      2130903071, 2130903072, 2130903075, 2130903079, 2130903080, 2130903081, 2130903082, 2130903088,
      2130903100, 2130903101, 2130903102, 2130903103, 2130903104, 2130903105, 2130903111, 2130903112,
      2130903118, 2130903119, 2130903126, 2130903127, 2130903128, 2130903129, 2130903130, 2130903131,
      2130903132, 2130903133, 2130903134, 2130903136, 2130903145, 2130903149, 2130903150, 2130903151,
      2130903154, 2130903156, 2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903192,
      2130903200, 2130903216, 2130903217, 2130903218, 2130903219, 2130903222, 2130903223, 2130903224,
      2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903247, 2130903248,
      2130903249, 2130903250, 2130903252, 2130903259, 2130903260, 2130903261, 2130903262, 2130903266,
      2130903267, 2130903268, 2130903269, 2130903277, 2130903278, 2130903292, 2130903295, 2130903296,
      2130903297, 2130903298, 2130903299, 2130903300, 2130903301, 2130903302, 2130903303, 2130903304,
      2130903326, 2130903327, 2130903328, 2130903329, 2130903335, 2130903337, 2130903338, 2130903339,
      2130903340, 2130903341, 2130903342, 2130903343, 2130903344, 2130903345, 2130903346
    };
    styleable_11 = new int[] {
      2130903083
    };
    styleable_12 = new int[] {
      16843016, 2130903115, 2130903116, 2130903117
    };
    styleable_13 = new int[] {
      16843015, 2130903106, 2130903113, 2130903114
    };
    styleable_14 = new int[] {
      16842927, 16842948, 16843046, 16843047, 16843048, 2130903153, 2130903155, 2130903234, 2130903272
    };
    styleable_15 = new int[] {
      16843436, 16843437
    };
    styleable_16 = new int[] {
      16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    styleable_17 = new int[] {
      16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
      16843235, 16843236, 16843237, 16843375, 2130903053, 2130903073, 2130903074, 2130903085, 2130903138,
      2130903195, 2130903196, 2130903241, 2130903271, 2130903330
    };
    styleable_18 = new int[] {
      16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903253, 2130903283
    };
    styleable_19 = new int[] {
      16843126, 16843465, 2130903242
    };
    styleable_20 = new int[] {
      2130903243, 2130903246
    };
    styleable_21 = new int[] {
      16842970, 16843039, 16843296, 16843364, 2130903121, 2130903137, 2130903148, 2130903189,
      2130903197, 2130903208, 2130903256, 2130903257, 2130903264, 2130903265, 2130903284, 2130903289,
      2130903336
    };
    styleable_22 = new int[] {
      16842930, 16843126, 16843131, 16843362, 2130903251
    };
    styleable_23 = new int[] {
      16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
      16843108, 16843692, 16844165, 2130903177, 2130903186, 2130903294, 2130903305
    };
    styleable_24 = new int[] {
      16842927, 16843072, 2130903107, 2130903123, 2130903124, 2130903139, 2130903140, 2130903141,
      2130903142, 2130903143, 2130903144, 2130903231, 2130903232, 2130903233, 2130903235, 2130903237,
      2130903238, 2130903251, 2130903285, 2130903286, 2130903287, 2130903316, 2130903317, 2130903318,
      2130903319, 2130903320, 2130903321, 2130903322, 2130903323, 2130903324
    };
    styleable_25 = new int[] {
      16842752, 16842970, 2130903244, 2130903245, 2130903306
    };
    styleable_26 = new int[] {
      16842964, 2130903097, 2130903098
    };
    styleable_27 = new int[] {
      16842960, 16842994, 16842995
    };
  }
}
