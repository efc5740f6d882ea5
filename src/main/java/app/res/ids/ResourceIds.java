/*
 * Holds fixed tables of integer attribute ids as public static int arrays, many of them followed
 * by int constants that give a position inside one specific array. A reader hands an array over as
 * the set of attributes to look up, then uses a position constant to pick one value out of the
 * result. A constant is therefore meaningful only together with the array whose name it extends.
 * Every array lists its ids in strictly ascending order with no repeats, and each position
 * constant is a plain literal that follows that order. No code runs here: all state is static, set
 * once when the class initializes, and shared by every reader.
 */
package app.res.ids;

/**
 * Attribute sets used when reading styled attributes, each followed by the
 * positions of single attributes within that set.
 */
public abstract class ResourceIds {
	/**
	 * Every array here is declared final, but that fixes only the reference, so element writes
	 * would be seen by every reader and callers must treat the contents as read-only. The ids run
	 * upward without repeats, as in every other array in this class. Inserting a new id at the
	 * place its value dictates shifts each later position by one, and any position constant
	 * written for a later slot would then need to change with it.
	 */
	public static final int[] ATTRS_7F040034_29 = {2130968628, 2130968635, 2130968636, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758,
			2130968759, 2130968785, 2130968794, 2130968795, 2130968814, 2130968873, 2130968879, 2130968885,
			2130968886, 2130968888, 2130968898, 2130968911, 2130968961, 2130968993, 2130969013, 2130969017,
			2130969018, 2130969081, 2130969084, 2130969156, 2130969166};
	/**
	 * A one-element array has position 0 as its only valid index. 16842931 also opens
	 * ATTRS_010100B3_7 and ATTRS_010100B3_4, so position 0 yields the same id in all three.
	 */
	public static final int[] ATTRS_010100B3_1 = {16842931};
	public static final int[] ATTRS_0101013F_1 = {16843071};
	/**
	 * Has length zero, so a lookup with it asks for no attributes. Any index into it throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int[] ATTRS_EMPTY = {};
	/**
	 * Shares 2130968628 and 2130968635 with ATTRS_7F040034_29 at positions 0 and 1. Position 2
	 * already differs (2130968725 here, 2130968636 there), so positions cannot be carried from one
	 * of these arrays to the other past that point.
	 */
	public static final int[] ATTRS_7F040034_6 = {2130968628, 2130968635, 2130968725, 2130968873, 2130969084, 2130969166};
	public static final int[] ATTRS_7F040100_2 = {2130968832, 2130968899};
	public static final int[] ATTRS_010100F2_8 = {16842994, 2130968676, 2130968677, 2130968950, 2130968951, 2130968990, 2130969049, 2130969051};
	/**
	 * Holds exactly the same six ids as ATTRS_0101011C_6_COPY, but as a separate array instance,
	 * so a write to one would not show in the other.
	 */
	public static final int[] ATTRS_0101011C_6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	public static final int[] ATTRS_010100D0_2 = {16842960, 16843161};
	public static final int[] ATTRS_01010199_4 = {16843161, 16843849, 16843850, 16843851};
	/**
	 * All ids below 2130968576 come first, which follows from the ascending order rather than from
	 * a separate grouping rule.
	 */
	public static final int[] ATTRS_010100D4_8 = {16842964, 16843919, 16844096, 2130968814, 2130968833, 2130968942, 2130968943, 2130969075};
	public static final int[] ATTRS_7F0401ED_4 = {2130969069, 2130969070, 2130969072, 2130969073};
	public static final int[] ATTRS_7F04016C_2 = {2130968940, 2130968941};
	public static final int[] ATTRS_01010119_4 = {16843033, 2130969061, 2130969154, 2130969155};
	public static final int[] ATTRS_01010142_4 = {16843074, 2130969151, 2130969152, 2130969153};
	public static final int[] ATTRS_01010034_7 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	public static final int[] ATTRS_01010034_21 = {16842804, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968799, 2130968800,
			2130968801, 2130968802, 2130968804, 2130968805, 2130968806, 2130968807, 2130968855, 2130968858,
			2130968867, 2130968929, 2130968944, 2130969116, 2130969143};
	/**
	 * The longest table in the class. Its ascending runs break wherever an id is not part of the
	 * set; for example, 2130968588 is followed directly by 2130968590.
	 */
	public static final int[] ATTRS_01010057_125 = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
			2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590,
			2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
			2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
			2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968622, 2130968654, 2130968669,
			2130968670, 2130968671, 2130968672, 2130968673, 2130968678, 2130968679, 2130968690, 2130968697,
			2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968744,
			2130968745, 2130968751, 2130968766, 2130968791, 2130968792, 2130968793, 2130968796, 2130968798,
			2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968885, 2130968897, 2130968946,
			2130968947, 2130968948, 2130968949, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
			2130968957, 2130968958, 2130968959, 2130968960, 2130969003, 2130969004, 2130969005, 2130969012,
			2130969014, 2130969022, 2130969024, 2130969025, 2130969026, 2130969035, 2130969036, 2130969037,
			2130969038, 2130969058, 2130969059, 2130969088, 2130969127, 2130969129, 2130969130, 2130969131,
			2130969133, 2130969134, 2130969135, 2130969136, 2130969139, 2130969140, 2130969168, 2130969169,
			2130969170, 2130969171, 2130969179, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185,
			2130969186, 2130969187, 2130969188, 2130969189, 2130969190};
	public static final int[] ATTRS_7F040035_5 = {2130968629, 2130968639, 2130968641, 2130968985, 2130968996};
	public static final int[] ATTRS_7F04003D_8 = {2130968637, 2130968814, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968880};

	/**
	 * Every position from 0 to 11 has a constant. Traced:
	 * ATTRS_7F04003D_12[ATTRS_7F04003D_12_INDEX_2] reads the third entry, 2130968903.
	 */
	public static final int[] ATTRS_7F04003D_12 = {2130968637, 2130968814, 2130968903, 2130968906, 2130968908, 2130968909, 2130968912, 2130968924,
			2130968925, 2130968926, 2130968928, 2130968988};
	/**
	 * Each constant equals the number it ends in, so INDEX_n is simply n and stays right only
	 * while the array order above is unchanged.
	 */
	public static final int ATTRS_7F04003D_12_INDEX_0 = 0;
	public static final int ATTRS_7F04003D_12_INDEX_1 = 1;
	public static final int ATTRS_7F04003D_12_INDEX_2 = 2;
	public static final int ATTRS_7F04003D_12_INDEX_3 = 3;
	public static final int ATTRS_7F04003D_12_INDEX_4 = 4;
	public static final int ATTRS_7F04003D_12_INDEX_5 = 5;
	public static final int ATTRS_7F04003D_12_INDEX_6 = 6;
	public static final int ATTRS_7F04003D_12_INDEX_7 = 7;
	public static final int ATTRS_7F04003D_12_INDEX_8 = 8;
	public static final int ATTRS_7F04003D_12_INDEX_9 = 9;
	public static final int ATTRS_7F04003D_12_INDEX_10 = 10;
	public static final int ATTRS_7F04003D_12_INDEX_11 = 11;

	/**
	 * Constants cover positions 0 to 9 only. Position 9 holds 2130969039, and position 10 holds
	 * 2130969042 with no named constant.
	 */
	public static final int[] ATTRS_01010440_11 = {16843840, 2130968637, 2130968645, 2130968646, 2130968647, 2130968648, 2130968650, 2130968651,
			2130968652, 2130969039, 2130969042};
	public static final int ATTRS_01010440_11_INDEX_0 = 0;
	public static final int ATTRS_01010440_11_INDEX_1 = 1;
	public static final int ATTRS_01010440_11_INDEX_2 = 2;
	public static final int ATTRS_01010440_11_INDEX_3 = 3;
	public static final int ATTRS_01010440_11_INDEX_4 = 4;
	public static final int ATTRS_01010440_11_INDEX_5 = 5;
	public static final int ATTRS_01010440_11_INDEX_6 = 6;
	public static final int ATTRS_01010440_11_INDEX_7 = 7;
	public static final int ATTRS_01010440_11_INDEX_8 = 8;
	public static final int ATTRS_01010440_11_INDEX_9 = 9;

	public static final int[] ATTRS_7F040027_1 = {2130968615};
	public static final int[] ATTRS_0101013F_13 = {16843071, 16843072, 2130968682, 2130968683, 2130968684, 2130968686, 2130968687, 2130968688,
			2130968760, 2130968761, 2130968762, 2130968763, 2130968764};

	/**
	 * No constants exist for positions 1 and 36, yet those slots still hold 16842904 and
	 * 2130969042. They must stay in place, because removing either would shift every named
	 * position after it.
	 */
	public static final int[] ATTRS_01010034_40 = {16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968693, 2130968694, 2130968696,
			2130968698, 2130968699, 2130968700, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706,
			2130968707, 2130968708, 2130968713, 2130968714, 2130968715, 2130968717, 2130968718, 2130968719,
			2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968825, 2130968878, 2130968889,
			2130968893, 2130969029, 2130969039, 2130969042, 2130969047, 2130969141, 2130969144};
	/**
	 * The values are kept equal to the array positions. Traced: INDEX_35 picks 2130969039 and
	 * INDEX_37 picks 2130969047, with the unnamed 2130969042 between them.
	 */
	public static final int ATTRS_01010034_40_INDEX_0 = 0;
	public static final int ATTRS_01010034_40_INDEX_2 = 2;
	public static final int ATTRS_01010034_40_INDEX_3 = 3;
	public static final int ATTRS_01010034_40_INDEX_4 = 4;
	public static final int ATTRS_01010034_40_INDEX_5 = 5;
	public static final int ATTRS_01010034_40_INDEX_6 = 6;
	public static final int ATTRS_01010034_40_INDEX_7 = 7;
	public static final int ATTRS_01010034_40_INDEX_8 = 8;
	public static final int ATTRS_01010034_40_INDEX_9 = 9;
	public static final int ATTRS_01010034_40_INDEX_10 = 10;
	public static final int ATTRS_01010034_40_INDEX_11 = 11;
	public static final int ATTRS_01010034_40_INDEX_12 = 12;
	public static final int ATTRS_01010034_40_INDEX_13 = 13;
	public static final int ATTRS_01010034_40_INDEX_14 = 14;
	public static final int ATTRS_01010034_40_INDEX_15 = 15;
	public static final int ATTRS_01010034_40_INDEX_16 = 16;
	public static final int ATTRS_01010034_40_INDEX_17 = 17;
	public static final int ATTRS_01010034_40_INDEX_18 = 18;
	public static final int ATTRS_01010034_40_INDEX_19 = 19;
	public static final int ATTRS_01010034_40_INDEX_20 = 20;
	public static final int ATTRS_01010034_40_INDEX_21 = 21;
	public static final int ATTRS_01010034_40_INDEX_22 = 22;
	public static final int ATTRS_01010034_40_INDEX_23 = 23;
	public static final int ATTRS_01010034_40_INDEX_24 = 24;
	public static final int ATTRS_01010034_40_INDEX_25 = 25;
	public static final int ATTRS_01010034_40_INDEX_26 = 26;
	public static final int ATTRS_01010034_40_INDEX_27 = 27;
	public static final int ATTRS_01010034_40_INDEX_28 = 28;
	public static final int ATTRS_01010034_40_INDEX_29 = 29;
	public static final int ATTRS_01010034_40_INDEX_30 = 30;
	public static final int ATTRS_01010034_40_INDEX_31 = 31;
	public static final int ATTRS_01010034_40_INDEX_32 = 32;
	public static final int ATTRS_01010034_40_INDEX_33 = 33;
	public static final int ATTRS_01010034_40_INDEX_34 = 34;
	public static final int ATTRS_01010034_40_INDEX_35 = 35;
	public static final int ATTRS_01010034_40_INDEX_37 = 37;
	public static final int ATTRS_01010034_40_INDEX_38 = 38;
	public static final int ATTRS_01010034_40_INDEX_39 = 39;

	/**
	 * 2130969053 is the last id here at position 5, and the last of ATTRS_7F040073_2 at position
	 * 1, so the two arrays need their own positions for the same id.
	 */
	public static final int[] ATTRS_7F040074_6 = {2130968692, 2130968709, 2130968710, 2130968711, 2130969052, 2130969053};
	public static final int ATTRS_7F040074_6_INDEX_0 = 0;
	public static final int ATTRS_7F040074_6_INDEX_1 = 1;
	public static final int ATTRS_7F040074_6_INDEX_2 = 2;
	public static final int ATTRS_7F040074_6_INDEX_3 = 3;
	public static final int ATTRS_7F040074_6_INDEX_4 = 4;
	public static final int ATTRS_7F040074_6_INDEX_5 = 5;

	/**
	 * No position constants follow this array, so any reader of it must index by literal positions
	 * that match the order shown.
	 */
	public static final int[] ATTRS_7F040098_16 = {2130968728, 2130968729, 2130968765, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838,
			2130968839, 2130968840, 2130969030, 2130969032, 2130969076, 2130969156, 2130969157, 2130969167};
	public static final int[] ATTRS_7F040167_2 = {2130968935, 2130968936};
	public static final int[] ATTRS_010101A5_3 = {16843173, 16843551, 2130968616};
	public static final int[] ATTRS_01010107_4 = {16843015, 2130968674, 2130968680, 2130968681};
	public static final int[] ATTRS_7F04015F_2 = {2130968927, 2130969074};
	public static final int[] ATTRS_010100B3_7 = {16842931, 2130968932, 2130968933, 2130968934, 2130968937, 2130968938, 2130968939};
	public static final int[] ATTRS_7F04002C_8 = {2130968620, 2130968621, 2130968642, 2130968730, 2130968803, 2130968870, 2130969057, 2130969147};
	public static final int[] ATTRS_7F0400EE_5 = {2130968814, 2130968841, 2130968878, 2130969047, 2130969050};

	/**
	 * Both positions are named. ATTRS_7F040043_1 repeats only the first id, so INDEX_0 is 0 in
	 * both arrays and reaches 2130968643 either way.
	 */
	public static final int[] ATTRS_7F040043_2 = {2130968643, 2130968644};
	public static final int ATTRS_7F040043_2_INDEX_0 = 0;
	public static final int ATTRS_7F040043_2_INDEX_1 = 1;

	/**
	 * 2130968814 sits at position 3 here but at position 1 in ATTRS_7F04003D_8 and
	 * ATTRS_7F04003D_12. An index constant from those arrays would therefore read 2130968638 here
	 * instead.
	 */
	public static final int[] ATTRS_7F04003D_16 = {2130968637, 2130968638, 2130968653, 2130968814, 2130968825, 2130968848, 2130968849, 2130968878,
			2130968887, 2130968986, 2130969016, 2130969029, 2130969039, 2130969042, 2130969047, 2130969177};

	public static final int[] ATTRS_7F040043_1 = {2130968643};
	public static final int ATTRS_7F040043_1_INDEX_0 = 0;

	/**
	 * Both positions have constants: position 0 reads 2130968920 and position 1 reads 2130968945.
	 */
	public static final int[] ATTRS_7F040158_2 = {2130968920, 2130968945};
	public static final int ATTRS_7F040158_2_INDEX_0 = 0;
	public static final int ATTRS_7F040158_2_INDEX_1 = 1;

	public static final int[] ATTRS_7F04011B_7 = {2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865};
	/**
	 * The five ids below 2130968576 fill positions 0 to 4, and the higher ids follow from position
	 * 5.
	 */
	public static final int[] ATTRS_01010532_10 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968857, 2130968866, 2130968867, 2130968868,
			2130969176};

	/**
	 * Three constants cover every slot. Position 2 is the only one holding an id above 2130968576.
	 */
	public static final int[] ATTRS_01010109_3 = {16843017, 16843264, 2130968869};
	public static final int ATTRS_01010109_3_INDEX_0 = 0;
	public static final int ATTRS_01010109_3_INDEX_1 = 1;
	public static final int ATTRS_01010109_3_INDEX_2 = 2;

	/**
	 * Made up only of ids below 2130968576, still in ascending order, with no position constants.
	 */
	public static final int[] ATTRS_0101019D_12 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051};
	public static final int[] ATTRS_010101A5_2 = {16843173, 16844052};
	public static final int[] ATTRS_010100AF_9 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968795, 2130968797, 2130968987, 2130969046};
	public static final int[] ATTRS_010100B3_4 = {16842931, 16842996, 16842997, 16843137};
	public static final int[] ATTRS_010102AC_2 = {16843436, 16843437};

	/**
	 * Named positions 0 to 3 match the four consecutive ids 2130968630 to 2130968633 in order.
	 */
	public static final int[] ATTRS_7F040036_4 = {2130968630, 2130968631, 2130968632, 2130968633};
	public static final int ATTRS_7F040036_4_INDEX_0 = 0;
	public static final int ATTRS_7F040036_4_INDEX_1 = 1;
	public static final int ATTRS_7F040036_4_INDEX_2 = 2;
	public static final int ATTRS_7F040036_4_INDEX_3 = 3;

	public static final int[] ATTRS_7F040183_5 = {2130968963, 2130968964, 2130968965, 2130968966, 2130968967};

	/**
	 * Constants skip positions 16 and 17, which hold 2130969039 and 2130969042. INDEX_18 therefore
	 * reads 2130969077, not the sixteenth higher id.
	 */
	public static final int[] ATTRS_010101B7_20 = {16843191, 16843192, 16843193, 16843194, 16843237, 2130968637, 2130968638, 2130968773, 2130968814,
			2130968888, 2130968890, 2130968891, 2130968892, 2130968894, 2130968895, 2130969029, 2130969039,
			2130969042, 2130969077, 2130969078};
	public static final int ATTRS_010101B7_20_INDEX_0 = 0;
	public static final int ATTRS_010101B7_20_INDEX_1 = 1;
	public static final int ATTRS_010101B7_20_INDEX_2 = 2;
	public static final int ATTRS_010101B7_20_INDEX_3 = 3;
	public static final int ATTRS_010101B7_20_INDEX_4 = 4;
	public static final int ATTRS_010101B7_20_INDEX_5 = 5;
	public static final int ATTRS_010101B7_20_INDEX_6 = 6;
	public static final int ATTRS_010101B7_20_INDEX_7 = 7;
	public static final int ATTRS_010101B7_20_INDEX_8 = 8;
	public static final int ATTRS_010101B7_20_INDEX_9 = 9;
	public static final int ATTRS_010101B7_20_INDEX_10 = 10;
	public static final int ATTRS_010101B7_20_INDEX_11 = 11;
	public static final int ATTRS_010101B7_20_INDEX_12 = 12;
	public static final int ATTRS_010101B7_20_INDEX_13 = 13;
	public static final int ATTRS_010101B7_20_INDEX_14 = 14;
	public static final int ATTRS_010101B7_20_INDEX_15 = 15;
	public static final int ATTRS_010101B7_20_INDEX_18 = 18;
	public static final int ATTRS_010101B7_20_INDEX_19 = 19;

	public static final int[] ATTRS_7F040073_2 = {2130968691, 2130969053};

	/**
	 * No constant names position 0 (16843277). The named positions start at 1 with 2130968786 and
	 * run through 8.
	 */
	public static final int[] ATTRS_0101020D_9 = {16843277, 2130968786, 2130968787, 2130968788, 2130968789, 2130969023, 2130969191, 2130969192,
			2130969193};
	public static final int ATTRS_0101020D_9_INDEX_1 = 1;
	public static final int ATTRS_0101020D_9_INDEX_2 = 2;
	public static final int ATTRS_0101020D_9_INDEX_3 = 3;
	public static final int ATTRS_0101020D_9_INDEX_4 = 4;
	public static final int ATTRS_0101020D_9_INDEX_5 = 5;
	public static final int ATTRS_0101020D_9_INDEX_6 = 6;
	public static final int ATTRS_0101020D_9_INDEX_7 = 7;
	public static final int ATTRS_0101020D_9_INDEX_8 = 8;

	/**
	 * The first four ids match ATTRS_010101B7_20 at the same positions, so INDEX_0 to INDEX_3 read
	 * the same ids in both. At position 4 they diverge, with 2130968904 here and 16843237 there.
	 */
	public static final int[] ATTRS_010101B7_10 = {16843191, 16843192, 16843193, 16843194, 2130968904, 2130968913, 2130968914, 2130968921,
			2130968922, 2130968926};
	public static final int ATTRS_010101B7_10_INDEX_0 = 0;
	public static final int ATTRS_010101B7_10_INDEX_1 = 1;
	public static final int ATTRS_010101B7_10_INDEX_2 = 2;
	public static final int ATTRS_010101B7_10_INDEX_3 = 3;
	public static final int ATTRS_010101B7_10_INDEX_4 = 4;
	public static final int ATTRS_010101B7_10_INDEX_5 = 5;
	public static final int ATTRS_010101B7_10_INDEX_6 = 6;
	public static final int ATTRS_010101B7_10_INDEX_7 = 7;
	public static final int ATTRS_010101B7_10_INDEX_8 = 8;
	public static final int ATTRS_010101B7_10_INDEX_9 = 9;

	/**
	 * Contains 2130969039 and 2130969042 at positions 5 and 6, another place where that pair
	 * appears at a different offset.
	 */
	public static final int[] ATTRS_010101E5_10 = {16843237, 2130968685, 2130968693, 2130968695, 2130969029, 2130969039, 2130969042, 2130969071,
			2130969077, 2130969078};

	/**
	 * 2130969178 is at position 1 here but at position 0 in ATTRS_7F04025A_1, so INDEX_1 here and
	 * INDEX_0 there name the same id.
	 */
	public static final int[] ATTRS_7F040068_2 = {2130968680, 2130969178};
	public static final int ATTRS_7F040068_2_INDEX_0 = 0;
	public static final int ATTRS_7F040068_2_INDEX_1 = 1;

	public static final int[] ATTRS_7F04025A_1 = {2130969178};
	public static final int ATTRS_7F04025A_1_INDEX_0 = 0;

	/**
	 * This pair recurs inside larger arrays at other offsets: positions 9 and 10 in
	 * ATTRS_01010440_11, 35 and 36 in ATTRS_01010034_40, 16 and 17 in ATTRS_010101B7_20, and 43
	 * and 44 in ATTRS_0101009A_50. Only these two constants index it directly.
	 */
	public static final int[] ATTRS_7F0401CF_2 = {2130969039, 2130969042};
	public static final int ATTRS_7F0401CF_2_INDEX_0 = 0;
	public static final int ATTRS_7F0401CF_2_INDEX_1 = 1;

	public static final int[] ATTRS_0101057F_2 = {16844159, 2130968944};
	public static final int ATTRS_0101057F_2_INDEX_0 = 0;
	public static final int ATTRS_0101057F_2_INDEX_1 = 1;

	/**
	 * Prefixes 16842804 to the two ids of ATTRS_0101057F_2, which moves each of them one slot
	 * later. Traced: 16844159 is at INDEX_0 in that array and at INDEX_1 here.
	 */
	public static final int[] ATTRS_01010034_3_0101057F = {16842804, 16844159, 2130968944};
	public static final int ATTRS_01010034_3_0101057F_INDEX_0 = 0;
	public static final int ATTRS_01010034_3_0101057F_INDEX_1 = 1;
	public static final int ATTRS_01010034_3_0101057F_INDEX_2 = 2;

	public static final int[] ATTRS_0101000E_6 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	/**
	 * The thirteen ids below 2130968576 fill positions 0 to 12, and the ten higher ids fill
	 * positions 13 to 22.
	 */
	public static final int[] ATTRS_01010002_23 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609, 2130968617, 2130968753,
			2130968894, 2130968895, 2130968997, 2130969045, 2130969172};
	public static final int[] ATTRS_010100AE_9 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969015, 2130969079};
	/**
	 * Shares its opening id 16842964 with ATTRS_010100D4_8 and ATTRS_010100D4_3, but the arrays
	 * differ from position 1 onward.
	 */
	public static final int[] ATTRS_010100D4_21 = {16842964, 16842973, 16843039, 2130968814, 2130968872, 2130968903, 2130968905, 2130968907,
			2130968908, 2130968909, 2130968910, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917,
			2130968918, 2130968919, 2130968923, 2130968926, 2130968988};
	public static final int[] ATTRS_01010176_3 = {16843126, 16843465, 2130968998};
	public static final int[] ATTRS_7F0401EC_1 = {2130969068};
	public static final int[] ATTRS_7F0401A7_2 = {2130968999, 2130969002};
	public static final int[] ATTRS_010100C4_12 = {16842948, 16842987, 16842993, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854,
			2130968931, 2130969028, 2130969056, 2130969062};
	public static final int[] ATTRS_7F040144_1 = {2130968900};

	public static final int[] ATTRS_7F040049_1 = {2130968649};
	public static final int ATTRS_7F040049_1_INDEX_0 = 0;

	/**
	 * No constants follow, so positions into this array, such as 4 for 2130968718, are not named
	 * anywhere here.
	 */
	public static final int[] ATTRS_010100DA_17 = {16842970, 16843039, 16843296, 16843364, 2130968718, 2130968752, 2130968790, 2130968871,
			2130968896, 2130968930, 2130969019, 2130969020, 2130969033, 2130969034, 2130969080, 2130969085,
			2130969180};

	/**
	 * The run of ids skips 2130968773 between 2130968772 and 2130968774. Positions 5 to 9
	 * therefore hold 2130968774 to 2130968778.
	 */
	public static final int[] ATTRS_7F0400C0_10 = {2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968774, 2130968775, 2130968776,
			2130968777, 2130968778};
	public static final int ATTRS_7F0400C0_10_INDEX_0 = 0;
	public static final int ATTRS_7F0400C0_10_INDEX_1 = 1;
	public static final int ATTRS_7F0400C0_10_INDEX_2 = 2;
	public static final int ATTRS_7F0400C0_10_INDEX_3 = 3;
	public static final int ATTRS_7F0400C0_10_INDEX_4 = 4;
	public static final int ATTRS_7F0400C0_10_INDEX_5 = 5;
	public static final int ATTRS_7F0400C0_10_INDEX_6 = 6;
	public static final int ATTRS_7F0400C0_10_INDEX_7 = 7;
	public static final int ATTRS_7F0400C0_10_INDEX_8 = 8;
	public static final int ATTRS_7F0400C0_10_INDEX_9 = 9;

	public static final int[] ATTRS_7F0401DE_2 = {2130969054, 2130969055};

	/**
	 * All six positions are named. Position 4 holds 2130968814, an id that appears in several
	 * other arrays at different positions.
	 */
	public static final int[] ATTRS_0101011F_6 = {16843039, 2130968608, 2130968618, 2130968634, 2130968814, 2130968983};
	public static final int ATTRS_0101011F_6_INDEX_0 = 0;
	public static final int ATTRS_0101011F_6_INDEX_1 = 1;
	public static final int ATTRS_0101011F_6_INDEX_2 = 2;
	public static final int ATTRS_0101011F_6_INDEX_3 = 3;
	public static final int ATTRS_0101011F_6_INDEX_4 = 4;
	public static final int ATTRS_0101011F_6_INDEX_5 = 5;

	public static final int[] ATTRS_010100B2_5 = {16842930, 16843126, 16843131, 16843362, 2130969013};
	/**
	 * Same six ids as ATTRS_0101011C_6 in the same order, so position numbers taken from either
	 * give the same ids, although the arrays are distinct objects.
	 */
	public static final int[] ATTRS_0101011C_6_COPY = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	/**
	 * Holds only 16843161, which is position 0 of ATTRS_01010199_4 and position 1 of
	 * ATTRS_010100D0_2.
	 */
	public static final int[] ATTRS_01010199_1 = {16843161};
	public static final int[] ATTRS_01010124_14 = {16843044, 16843045, 16843074, 2130969048, 2130969060, 2130969086, 2130969087, 2130969089,
			2130969148, 2130969149, 2130969150, 2130969173, 2130969174, 2130969175};
	/**
	 * Matches ATTRS_7F04025A_1 element for element. Only that array has a named position; here
	 * position 0 must be used as a literal.
	 */
	public static final int[] ATTRS_7F04025A_1_COPY = {2130969178};
	public static final int[] ATTRS_01010002_3 = {16842754, 16842994, 16843087};
	/**
	 * 2130969112 is missing from the run, so positions 22 to 24 hold 2130969113 to 2130969115.
	 */
	public static final int[] ATTRS_7F040202_25 = {2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
			2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
			2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969113, 2130969114,
			2130969115};

	/**
	 * Constants skip positions 11, 13 and 15, which hold 16844165, 2130968867 and 2130969143.
	 * Position 14 is named and holds 2130969116.
	 */
	public static final int[] ATTRS_01010095_16 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130968858, 2130968867, 2130969116, 2130969143};
	public static final int ATTRS_01010095_16_INDEX_0 = 0;
	public static final int ATTRS_01010095_16_INDEX_1 = 1;
	public static final int ATTRS_01010095_16_INDEX_2 = 2;
	public static final int ATTRS_01010095_16_INDEX_3 = 3;
	public static final int ATTRS_01010095_16_INDEX_4 = 4;
	public static final int ATTRS_01010095_16_INDEX_5 = 5;
	public static final int ATTRS_01010095_16_INDEX_6 = 6;
	public static final int ATTRS_01010095_16_INDEX_7 = 7;
	public static final int ATTRS_01010095_16_INDEX_8 = 8;
	public static final int ATTRS_01010095_16_INDEX_9 = 9;
	public static final int ATTRS_01010095_16_INDEX_10 = 10;
	public static final int ATTRS_01010095_16_INDEX_12 = 12;
	public static final int ATTRS_01010095_16_INDEX_14 = 14;

	/**
	 * Named positions run from 0 to 42, then from 45 to 49. Positions 43 and 44 hold the recurring
	 * pair 2130969039 and 2130969042 without constants.
	 */
	public static final int[] ATTRS_0101009A_50 = {16842906, 16843088, 2130968659, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664,
			2130968665, 2130968666, 2130968667, 2130968668, 2130968779, 2130968780, 2130968781, 2130968782,
			2130968783, 2130968784, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822,
			2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968874, 2130968875,
			2130968876, 2130968877, 2130968881, 2130968882, 2130968883, 2130968884, 2130969006, 2130969007,
			2130969008, 2130969009, 2130969010, 2130969039, 2130969042, 2130969063, 2130969064, 2130969065,
			2130969066, 2130969067};
	/**
	 * Each constant equals its position. Traced: the ids 2130968659 to 2130968668 fill positions 2
	 * to 11, so INDEX_11 reads 2130968668.
	 */
	public static final int ATTRS_0101009A_50_INDEX_0 = 0;
	public static final int ATTRS_0101009A_50_INDEX_1 = 1;
	public static final int ATTRS_0101009A_50_INDEX_2 = 2;
	public static final int ATTRS_0101009A_50_INDEX_3 = 3;
	public static final int ATTRS_0101009A_50_INDEX_4 = 4;
	public static final int ATTRS_0101009A_50_INDEX_5 = 5;
	public static final int ATTRS_0101009A_50_INDEX_6 = 6;
	public static final int ATTRS_0101009A_50_INDEX_7 = 7;
	public static final int ATTRS_0101009A_50_INDEX_8 = 8;
	public static final int ATTRS_0101009A_50_INDEX_9 = 9;
	public static final int ATTRS_0101009A_50_INDEX_10 = 10;
	public static final int ATTRS_0101009A_50_INDEX_11 = 11;
	public static final int ATTRS_0101009A_50_INDEX_12 = 12;
	public static final int ATTRS_0101009A_50_INDEX_13 = 13;
	public static final int ATTRS_0101009A_50_INDEX_14 = 14;
	public static final int ATTRS_0101009A_50_INDEX_15 = 15;
	public static final int ATTRS_0101009A_50_INDEX_16 = 16;
	public static final int ATTRS_0101009A_50_INDEX_17 = 17;
	public static final int ATTRS_0101009A_50_INDEX_18 = 18;
	public static final int ATTRS_0101009A_50_INDEX_19 = 19;
	public static final int ATTRS_0101009A_50_INDEX_20 = 20;
	public static final int ATTRS_0101009A_50_INDEX_21 = 21;
	public static final int ATTRS_0101009A_50_INDEX_22 = 22;
	public static final int ATTRS_0101009A_50_INDEX_23 = 23;
	public static final int ATTRS_0101009A_50_INDEX_24 = 24;
	public static final int ATTRS_0101009A_50_INDEX_25 = 25;
	public static final int ATTRS_0101009A_50_INDEX_26 = 26;
	public static final int ATTRS_0101009A_50_INDEX_27 = 27;
	public static final int ATTRS_0101009A_50_INDEX_28 = 28;
	public static final int ATTRS_0101009A_50_INDEX_29 = 29;
	public static final int ATTRS_0101009A_50_INDEX_30 = 30;
	public static final int ATTRS_0101009A_50_INDEX_31 = 31;
	public static final int ATTRS_0101009A_50_INDEX_32 = 32;
	public static final int ATTRS_0101009A_50_INDEX_33 = 33;
	public static final int ATTRS_0101009A_50_INDEX_34 = 34;
	public static final int ATTRS_0101009A_50_INDEX_35 = 35;
	public static final int ATTRS_0101009A_50_INDEX_36 = 36;
	public static final int ATTRS_0101009A_50_INDEX_37 = 37;
	public static final int ATTRS_0101009A_50_INDEX_38 = 38;
	public static final int ATTRS_0101009A_50_INDEX_39 = 39;
	public static final int ATTRS_0101009A_50_INDEX_40 = 40;
	public static final int ATTRS_0101009A_50_INDEX_41 = 41;
	public static final int ATTRS_0101009A_50_INDEX_42 = 42;
	public static final int ATTRS_0101009A_50_INDEX_45 = 45;
	public static final int ATTRS_0101009A_50_INDEX_46 = 46;
	public static final int ATTRS_0101009A_50_INDEX_47 = 47;
	public static final int ATTRS_0101009A_50_INDEX_48 = 48;
	public static final int ATTRS_0101009A_50_INDEX_49 = 49;

	/**
	 * All three positions are named. Position 0 holds 16842804, the same id that opens several
	 * other arrays.
	 */
	public static final int[] ATTRS_01010034_3_7F0400F7 = {16842804, 2130968823, 2130968824};
	public static final int ATTRS_01010034_3_7F0400F7_INDEX_0 = 0;
	public static final int ATTRS_01010034_3_7F0400F7_INDEX_1 = 1;
	public static final int ATTRS_01010034_3_7F0400F7_INDEX_2 = 2;

	/**
	 * The thirty ids start with two below 2130968576, followed by higher ids in ascending order.
	 * No position constants follow.
	 */
	public static final int[] ATTRS_010100AF_30 = {16842927, 16843072, 2130968675, 2130968726, 2130968727, 2130968754, 2130968755, 2130968756,
			2130968757, 2130968758, 2130968759, 2130968961, 2130968962, 2130968984, 2130968988, 2130968991,
			2130968992, 2130969013, 2130969081, 2130969082, 2130969083, 2130969156, 2130969158, 2130969159,
			2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165};
	public static final int[] ATTRS_01010000_5 = {16842752, 16842970, 2130969000, 2130969001, 2130969145};
	public static final int[] ATTRS_010100D4_3 = {16842964, 2130968637, 2130968638};
	public static final int[] ATTRS_010100C4_1 = {16842948};
	/**
	 * Shares 16842960 at position 0 with ATTRS_010100D0_2, but position 1 differs (16842994 here,
	 * 16843161 there).
	 */
	public static final int[] ATTRS_010100D0_3 = {16842960, 16842994, 16842995};
}
