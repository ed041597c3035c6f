/*
 * Holds named int style resource ids, every literal between 2131755008 and 2131755902, as public
 * static final fields with no methods and no instance state. Most fields have a literal
 * initializer, which makes them compile-time constants. The Java compiler copies those values into
 * every class that reads them, so reading one never initializes this class. Skin01 to Skin99 and
 * AlertDialogSmallTextTheme get their values in the static block instead, so they are read at run
 * time. Names appear sorted by the character codes of their letters, and that order often differs
 * from the order of the values.
 */
package com.dorsanex;

/**
 * Style resource ids.
 */
public final class StyleIds {
	/**
	 * At 2131755008 this is the smallest id in the class, and tooltip_bubble_text at 2131755902 is
	 * the largest. The class declares 895 fields, and that inclusive span also holds 895 integers,
	 * so a value used twice would have to leave some integer in the span unused. Every value lies
	 * far below Integer.MAX_VALUE (2147483647), which leaves 15727745 of headroom before adding an
	 * offset to an id would wrap to a negative int.
	 */
	public static final int AdLayoutLandscape = 2131755008;
	public static final int AdLayoutPortrait = 2131755009;
	/**
	 * This field is a blank final with no initializer, so it is not a constant variable. Java
	 * therefore rejects it as a switch case label or an annotation element value, where a
	 * literal-initialized neighbour such as AlertDialog_01 is accepted. Another class that reads
	 * it gets no value copied in at compile time; the read goes through the field after class
	 * initialization.
	 */
	public static final int AlertDialogSmallTextTheme;
	/**
	 * AlertDialog_01 through AlertDialog_30 follow one formula: AlertDialog_NN equals 2131755012
	 * plus NN. For example, AlertDialog_07 is 2131755012 + 7 = 2131755019. Position and value
	 * agree across the whole numbered run, so each entry is one above the entry declared before
	 * it.
	 */
	public static final int AlertDialog_01 = 2131755013;
	public static final int AlertDialog_02 = 2131755014;
	public static final int AlertDialog_03 = 2131755015;
	public static final int AlertDialog_04 = 2131755016;
	public static final int AlertDialog_05 = 2131755017;
	public static final int AlertDialog_06 = 2131755018;
	public static final int AlertDialog_07 = 2131755019;
	public static final int AlertDialog_08 = 2131755020;
	public static final int AlertDialog_09 = 2131755021;
	public static final int AlertDialog_10 = 2131755022;
	public static final int AlertDialog_11 = 2131755023;
	public static final int AlertDialog_12 = 2131755024;
	public static final int AlertDialog_13 = 2131755025;
	public static final int AlertDialog_14 = 2131755026;
	public static final int AlertDialog_15 = 2131755027;
	public static final int AlertDialog_16 = 2131755028;
	public static final int AlertDialog_17 = 2131755029;
	public static final int AlertDialog_18 = 2131755030;
	public static final int AlertDialog_19 = 2131755031;
	public static final int AlertDialog_20 = 2131755032;
	public static final int AlertDialog_21 = 2131755033;
	public static final int AlertDialog_22 = 2131755034;
	public static final int AlertDialog_23 = 2131755035;
	public static final int AlertDialog_24 = 2131755036;
	public static final int AlertDialog_25 = 2131755037;
	public static final int AlertDialog_26 = 2131755038;
	public static final int AlertDialog_27 = 2131755039;
	public static final int AlertDialog_28 = 2131755040;
	public static final int AlertDialog_29 = 2131755041;
	public static final int AlertDialog_30 = 2131755042;
	/**
	 * The 99 entry takes 2131755043, exactly one past AlertDialog_30 (2131755042). The formula
	 * 2131755012 + 99 would give 2131755111, which is
	 * Base_TextAppearance_MaterialComponents_Subtitle2. An id built from the number 99 with that
	 * formula therefore names a different style, and the suffix here is only a label.
	 */
	public static final int AlertDialog_99 = 2131755043;
	/**
	 * This entry is declared after AlertDialog_99 yet holds a lower value, 2131755010, with the
	 * _Light variant at 2131755011. The name comes later because a digit ('0' is 48) sorts before
	 * an upper-case letter ('A' is 65). The values place both AppCompat entries ahead of
	 * AlertDialogSmallTextTheme and the numbered dialogs, so where a name sits in the source says
	 * nothing about its value.
	 */
	public static final int AlertDialog_AppCompat = 2131755010;
	public static final int AlertDialog_AppCompat_Light = 2131755011;
	/**
	 * This entry takes 2131755044, the slot right after AlertDialog_99, which leaves the numbered
	 * dialog run 2131755013 to 2131755043 without a gap. The five Animation_ entries that follow
	 * carry on from 2131755045 to 2131755049, in source order.
	 */
	public static final int AndroidThemeColorAccentYellow = 2131755044;
	public static final int Animation_AppCompat_Dialog = 2131755045;
	public static final int Animation_AppCompat_DropDownUp = 2131755046;
	public static final int Animation_AppCompat_Tooltip = 2131755047;
	public static final int Animation_Design_BottomSheetDialog = 2131755048;
	public static final int Animation_MaterialComponents_BottomSheetDialog = 2131755049;
	/**
	 * AppStyle and AppStyle2 hold the adjacent ids 2131755050 and 2131755051. The trailing 2 is
	 * part of the name and is not used as an offset anywhere in this class.
	 */
	public static final int AppStyle = 2131755050;
	public static final int AppStyle2 = 2131755051;
	/**
	 * Every Base_ entry has a value from 2131755052 through
	 * Base_Widget_MaterialComponents_TextView at 2131755267. That is 216 values for 216
	 * declarations, and every name without the Base_ prefix falls outside the span.
	 */
	public static final int Base_AlertDialog_AppCompat = 2131755052;
	public static final int Base_AlertDialog_AppCompat_Light = 2131755053;
	public static final int Base_Animation_AppCompat_Dialog = 2131755054;
	public static final int Base_Animation_AppCompat_DropDownUp = 2131755055;
	public static final int Base_Animation_AppCompat_Tooltip = 2131755056;
	public static final int Base_CardView = 2131755057;
	/**
	 * This name is declared before Base_DialogWindowTitle_AppCompat yet is one higher (2131755059
	 * against 2131755058). 'B' (66) sorts before '_' (95), which lifts the longer name in the
	 * source while the values keep the shorter name first. The same inversion recurs wherever two
	 * names share a prefix and one goes on with a letter where the other has an underscore.
	 */
	public static final int Base_DialogWindowTitleBackground_AppCompat = 2131755059;
	public static final int Base_DialogWindowTitle_AppCompat = 2131755058;
	/**
	 * The three Base_MaterialAlertDialog_MaterialComponents_Title_ entries run from 2131755060 to
	 * 2131755062. They end one below Base_TextAppearance_AppCompat at 2131755063.
	 */
	public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Icon = 2131755060;
	public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Panel = 2131755061;
	public static final int Base_MaterialAlertDialog_MaterialComponents_Title_Text = 2131755062;
	/**
	 * Base_TextAppearance_AppCompat and its suffixed variants hold 45 consecutive ids, 2131755063
	 * to 2131755107, in source order. Here position and value agree: the k-th entry counted from
	 * this one is 2131755063 + (k - 1). Display1 is the sixth, so it is 2131755063 + 5 =
	 * 2131755068.
	 */
	public static final int Base_TextAppearance_AppCompat = 2131755063;
	public static final int Base_TextAppearance_AppCompat_Body1 = 2131755064;
	public static final int Base_TextAppearance_AppCompat_Body2 = 2131755065;
	public static final int Base_TextAppearance_AppCompat_Button = 2131755066;
	public static final int Base_TextAppearance_AppCompat_Caption = 2131755067;
	public static final int Base_TextAppearance_AppCompat_Display1 = 2131755068;
	public static final int Base_TextAppearance_AppCompat_Display2 = 2131755069;
	public static final int Base_TextAppearance_AppCompat_Display3 = 2131755070;
	public static final int Base_TextAppearance_AppCompat_Display4 = 2131755071;
	public static final int Base_TextAppearance_AppCompat_Headline = 2131755072;
	public static final int Base_TextAppearance_AppCompat_Inverse = 2131755073;
	public static final int Base_TextAppearance_AppCompat_Large = 2131755074;
	public static final int Base_TextAppearance_AppCompat_Large_Inverse = 2131755075;
	public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131755076;
	public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131755077;
	public static final int Base_TextAppearance_AppCompat_Medium = 2131755078;
	public static final int Base_TextAppearance_AppCompat_Medium_Inverse = 2131755079;
	public static final int Base_TextAppearance_AppCompat_Menu = 2131755080;
	public static final int Base_TextAppearance_AppCompat_SearchResult = 2131755081;
	public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131755082;
	public static final int Base_TextAppearance_AppCompat_SearchResult_Title = 2131755083;
	public static final int Base_TextAppearance_AppCompat_Small = 2131755084;
	public static final int Base_TextAppearance_AppCompat_Small_Inverse = 2131755085;
	public static final int Base_TextAppearance_AppCompat_Subhead = 2131755086;
	public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131755087;
	public static final int Base_TextAppearance_AppCompat_Title = 2131755088;
	public static final int Base_TextAppearance_AppCompat_Title_Inverse = 2131755089;
	public static final int Base_TextAppearance_AppCompat_Tooltip = 2131755090;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131755091;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131755092;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131755093;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131755094;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131755095;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131755096;
	public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131755097;
	public static final int Base_TextAppearance_AppCompat_Widget_Button = 2131755098;
	public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131755099;
	public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = 2131755100;
	public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = 2131755101;
	public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131755102;
	public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131755103;
	public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131755104;
	public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131755105;
	public static final int Base_TextAppearance_AppCompat_Widget_Switch = 2131755106;
	public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131755107;
	/**
	 * Base_TextAppearance_MaterialComponents_ has only four entries, Badge through Subtitle2, at
	 * 2131755108 to 2131755111. The three Base_TextAppearance_Widget_AppCompat_ entries follow at
	 * 2131755112 to 2131755114.
	 */
	public static final int Base_TextAppearance_MaterialComponents_Badge = 2131755108;
	public static final int Base_TextAppearance_MaterialComponents_Button = 2131755109;
	public static final int Base_TextAppearance_MaterialComponents_Headline6 = 2131755110;
	public static final int Base_TextAppearance_MaterialComponents_Subtitle2 = 2131755111;
	public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131755112;
	public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131755113;
	public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131755114;
	/**
	 * The Base_ThemeOverlay_ names come before the Base_Theme_ names because 'O' (79) sorts before
	 * '_' (95). Their values, 2131755148 to 2131755159, come after the whole Base_Theme_ run
	 * (2131755115 to 2131755147). A name added in this region therefore tells nothing about which
	 * value it takes.
	 */
	public static final int Base_ThemeOverlay_AppCompat = 2131755148;
	public static final int Base_ThemeOverlay_AppCompat_ActionBar = 2131755149;
	public static final int Base_ThemeOverlay_AppCompat_Dark = 2131755150;
	public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = 2131755151;
	public static final int Base_ThemeOverlay_AppCompat_Dialog = 2131755152;
	public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = 2131755153;
	public static final int Base_ThemeOverlay_AppCompat_Light = 2131755154;
	/**
	 * The five Base_ThemeOverlay_MaterialComponents_ entries end at 2131755159, the top of the
	 * Base_ThemeOverlay_ run. The next value, 2131755160, belongs to
	 * Base_V14_Theme_MaterialComponents, several declarations further down.
	 */
	public static final int Base_ThemeOverlay_MaterialComponents_Dialog = 2131755155;
	public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131755156;
	public static final int Base_ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 2131755157;
	public static final int Base_ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 2131755158;
	public static final int Base_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 2131755159;
	/**
	 * Base_Theme_AppCompat_ entries span 2131755115 to 2131755128, and
	 * Base_Theme_MaterialComponents_ entries span 2131755129 to 2131755147. In both groups, a name
	 * ending in DialogWhenLarge is declared ahead of the Dialog_ names but takes a value after all
	 * of them.
	 */
	public static final int Base_Theme_AppCompat = 2131755115;
	public static final int Base_Theme_AppCompat_CompactMenu = 2131755116;
	public static final int Base_Theme_AppCompat_Dialog = 2131755117;
	/**
	 * The value 2131755121 comes after Base_Theme_AppCompat_Dialog_MinWidth (2131755120), yet this
	 * name is declared before Dialog_Alert (2131755118) because 'W' (87) sorts ahead of '_' (95).
	 * The Light variant below repeats the pattern: 2131755128 against 2131755125 to 2131755127.
	 */
	public static final int Base_Theme_AppCompat_DialogWhenLarge = 2131755121;
	public static final int Base_Theme_AppCompat_Dialog_Alert = 2131755118;
	public static final int Base_Theme_AppCompat_Dialog_FixedSize = 2131755119;
	public static final int Base_Theme_AppCompat_Dialog_MinWidth = 2131755120;
	public static final int Base_Theme_AppCompat_Light = 2131755122;
	public static final int Base_Theme_AppCompat_Light_DarkActionBar = 2131755123;
	public static final int Base_Theme_AppCompat_Light_Dialog = 2131755124;
	public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = 2131755128;
	public static final int Base_Theme_AppCompat_Light_Dialog_Alert = 2131755125;
	public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131755126;
	public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131755127;
	/**
	 * Base_Theme_MaterialComponents starts at 2131755129, directly after the last
	 * Base_Theme_AppCompat value, 2131755128 (Light_DialogWhenLarge). Its DialogWhenLarge entry
	 * (2131755137) and its Light_DialogWhenLarge entry (2131755147) are the highest values in
	 * their subgroups, although both appear early in the source.
	 */
	public static final int Base_Theme_MaterialComponents = 2131755129;
	public static final int Base_Theme_MaterialComponents_Bridge = 2131755130;
	public static final int Base_Theme_MaterialComponents_CompactMenu = 2131755131;
	public static final int Base_Theme_MaterialComponents_Dialog = 2131755132;
	public static final int Base_Theme_MaterialComponents_DialogWhenLarge = 2131755137;
	public static final int Base_Theme_MaterialComponents_Dialog_Alert = 2131755133;
	public static final int Base_Theme_MaterialComponents_Dialog_Bridge = 2131755134;
	public static final int Base_Theme_MaterialComponents_Dialog_FixedSize = 2131755135;
	public static final int Base_Theme_MaterialComponents_Dialog_MinWidth = 2131755136;
	public static final int Base_Theme_MaterialComponents_Light = 2131755138;
	public static final int Base_Theme_MaterialComponents_Light_Bridge = 2131755139;
	public static final int Base_Theme_MaterialComponents_Light_DarkActionBar = 2131755140;
	public static final int Base_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131755141;
	public static final int Base_Theme_MaterialComponents_Light_Dialog = 2131755142;
	public static final int Base_Theme_MaterialComponents_Light_DialogWhenLarge = 2131755147;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_Alert = 2131755143;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_Bridge = 2131755144;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_FixedSize = 2131755145;
	public static final int Base_Theme_MaterialComponents_Light_Dialog_MinWidth = 2131755146;
	/**
	 * The Base_V14_ group repeats the overlay inversion on a smaller scale. The three
	 * Base_V14_ThemeOverlay_ names hold 2131755169 to 2131755171, while the nine Base_V14_Theme_
	 * names declared after them hold 2131755160 to 2131755168.
	 */
	public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog = 2131755169;
	public static final int Base_V14_ThemeOverlay_MaterialComponents_Dialog_Alert = 2131755170;
	public static final int Base_V14_ThemeOverlay_MaterialComponents_MaterialAlertDialog = 2131755171;
	public static final int Base_V14_Theme_MaterialComponents = 2131755160;
	public static final int Base_V14_Theme_MaterialComponents_Bridge = 2131755161;
	public static final int Base_V14_Theme_MaterialComponents_Dialog = 2131755162;
	public static final int Base_V14_Theme_MaterialComponents_Dialog_Bridge = 2131755163;
	public static final int Base_V14_Theme_MaterialComponents_Light = 2131755164;
	public static final int Base_V14_Theme_MaterialComponents_Light_Bridge = 2131755165;
	public static final int Base_V14_Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131755166;
	public static final int Base_V14_Theme_MaterialComponents_Light_Dialog = 2131755167;
	public static final int Base_V14_Theme_MaterialComponents_Light_Dialog_Bridge = 2131755168;
	/**
	 * Base_V21_ThemeOverlay_AppCompat_Dialog is 2131755180, one above the last Base_V21_Theme_
	 * entry, Light_Dialog at 2131755179. The eight Base_V21_Theme_ entries declared after it fill
	 * 2131755172 to 2131755179.
	 */
	public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = 2131755180;
	public static final int Base_V21_Theme_AppCompat = 2131755172;
	public static final int Base_V21_Theme_AppCompat_Dialog = 2131755173;
	public static final int Base_V21_Theme_AppCompat_Light = 2131755174;
	public static final int Base_V21_Theme_AppCompat_Light_Dialog = 2131755175;
	public static final int Base_V21_Theme_MaterialComponents = 2131755176;
	public static final int Base_V21_Theme_MaterialComponents_Dialog = 2131755177;
	public static final int Base_V21_Theme_MaterialComponents_Light = 2131755178;
	public static final int Base_V21_Theme_MaterialComponents_Light_Dialog = 2131755179;
	/**
	 * The Base_V22_, Base_V23_, Base_V26_ and Base_V28_ entries run consecutively from 2131755181
	 * to 2131755189 in source order. Base_V26_Widget_AppCompat_Toolbar (2131755187) is the only
	 * Widget_ name among them.
	 */
	public static final int Base_V22_Theme_AppCompat = 2131755181;
	public static final int Base_V22_Theme_AppCompat_Light = 2131755182;
	public static final int Base_V23_Theme_AppCompat = 2131755183;
	public static final int Base_V23_Theme_AppCompat_Light = 2131755184;
	public static final int Base_V26_Theme_AppCompat = 2131755185;
	public static final int Base_V26_Theme_AppCompat_Light = 2131755186;
	public static final int Base_V26_Widget_AppCompat_Toolbar = 2131755187;
	public static final int Base_V28_Theme_AppCompat = 2131755188;
	public static final int Base_V28_Theme_AppCompat_Light = 2131755189;
	/**
	 * Base_V7_ThemeOverlay_AppCompat_Dialog is 2131755194. That is above the four Base_V7_Theme_
	 * entries (2131755190 to 2131755193) and below the three Base_V7_Widget_ entries (2131755195
	 * to 2131755197), so the overlay is declared first but its value falls between the two other
	 * runs.
	 */
	public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = 2131755194;
	public static final int Base_V7_Theme_AppCompat = 2131755190;
	public static final int Base_V7_Theme_AppCompat_Dialog = 2131755191;
	public static final int Base_V7_Theme_AppCompat_Light = 2131755192;
	public static final int Base_V7_Theme_AppCompat_Light_Dialog = 2131755193;
	public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = 2131755195;
	public static final int Base_V7_Widget_AppCompat_EditText = 2131755196;
	public static final int Base_V7_Widget_AppCompat_Toolbar = 2131755197;
	/**
	 * Base_Widget_AppCompat_ ids run from 2131755198 to 2131755255, 58 values. Later, each
	 * Widget_AppCompat_ entry from ActionBar through DrawerArrowToggle sits exactly 512 above its
	 * Base_ namesake; for example, Button goes from 2131755209 to 2131755721.
	 */
	public static final int Base_Widget_AppCompat_ActionBar = 2131755198;
	public static final int Base_Widget_AppCompat_ActionBar_Solid = 2131755199;
	public static final int Base_Widget_AppCompat_ActionBar_TabBar = 2131755200;
	public static final int Base_Widget_AppCompat_ActionBar_TabText = 2131755201;
	public static final int Base_Widget_AppCompat_ActionBar_TabView = 2131755202;
	public static final int Base_Widget_AppCompat_ActionButton = 2131755203;
	public static final int Base_Widget_AppCompat_ActionButton_CloseMode = 2131755204;
	public static final int Base_Widget_AppCompat_ActionButton_Overflow = 2131755205;
	public static final int Base_Widget_AppCompat_ActionMode = 2131755206;
	public static final int Base_Widget_AppCompat_ActivityChooserView = 2131755207;
	public static final int Base_Widget_AppCompat_AutoCompleteTextView = 2131755208;
	public static final int Base_Widget_AppCompat_Button = 2131755209;
	/**
	 * 'B' (66) sorts before '_' (95), which puts ButtonBar ahead of the Button_ variants in the
	 * source. Its value, 2131755215, still comes after the five Button_ variants at 2131755210 to
	 * 2131755214.
	 */
	public static final int Base_Widget_AppCompat_ButtonBar = 2131755215;
	public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = 2131755216;
	public static final int Base_Widget_AppCompat_Button_Borderless = 2131755210;
	public static final int Base_Widget_AppCompat_Button_Borderless_Colored = 2131755211;
	public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131755212;
	public static final int Base_Widget_AppCompat_Button_Colored = 2131755213;
	public static final int Base_Widget_AppCompat_Button_Small = 2131755214;
	public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = 2131755217;
	public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = 2131755218;
	public static final int Base_Widget_AppCompat_CompoundButton_Switch = 2131755219;
	/**
	 * DrawerArrowToggle_Common (2131755221) has no Widget_AppCompat_ namesake. Because of that
	 * extra entry, the distance of 512 to the later Widget_ entries stops here:
	 * DropDownItem_Spinner is 2131755222 here and 2131755733 there, a distance of 511.
	 */
	public static final int Base_Widget_AppCompat_DrawerArrowToggle = 2131755220;
	public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = 2131755221;
	public static final int Base_Widget_AppCompat_DropDownItem_Spinner = 2131755222;
	public static final int Base_Widget_AppCompat_EditText = 2131755223;
	public static final int Base_Widget_AppCompat_ImageButton = 2131755224;
	public static final int Base_Widget_AppCompat_Light_ActionBar = 2131755225;
	public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = 2131755226;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = 2131755227;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = 2131755228;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131755229;
	public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = 2131755230;
	public static final int Base_Widget_AppCompat_Light_PopupMenu = 2131755231;
	public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = 2131755232;
	public static final int Base_Widget_AppCompat_ListMenuView = 2131755233;
	public static final int Base_Widget_AppCompat_ListPopupWindow = 2131755234;
	public static final int Base_Widget_AppCompat_ListView = 2131755235;
	public static final int Base_Widget_AppCompat_ListView_DropDown = 2131755236;
	public static final int Base_Widget_AppCompat_ListView_Menu = 2131755237;
	public static final int Base_Widget_AppCompat_PopupMenu = 2131755238;
	public static final int Base_Widget_AppCompat_PopupMenu_Overflow = 2131755239;
	public static final int Base_Widget_AppCompat_PopupWindow = 2131755240;
	public static final int Base_Widget_AppCompat_ProgressBar = 2131755241;
	public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = 2131755242;
	public static final int Base_Widget_AppCompat_RatingBar = 2131755243;
	public static final int Base_Widget_AppCompat_RatingBar_Indicator = 2131755244;
	public static final int Base_Widget_AppCompat_RatingBar_Small = 2131755245;
	public static final int Base_Widget_AppCompat_SearchView = 2131755246;
	public static final int Base_Widget_AppCompat_SearchView_ActionBar = 2131755247;
	public static final int Base_Widget_AppCompat_SeekBar = 2131755248;
	public static final int Base_Widget_AppCompat_SeekBar_Discrete = 2131755249;
	public static final int Base_Widget_AppCompat_Spinner = 2131755250;
	public static final int Base_Widget_AppCompat_Spinner_Underlined = 2131755251;
	public static final int Base_Widget_AppCompat_TextView = 2131755252;
	public static final int Base_Widget_AppCompat_TextView_SpinnerItem = 2131755253;
	public static final int Base_Widget_AppCompat_Toolbar = 2131755254;
	public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = 2131755255;
	/**
	 * This is the only Base_Widget_Design_ entry, at 2131755256. It sits between the last
	 * Base_Widget_AppCompat_ value, 2131755255, and the first Base_Widget_MaterialComponents_
	 * value, 2131755257.
	 */
	public static final int Base_Widget_Design_TabLayout = 2131755256;
	/**
	 * The eleven Base_Widget_MaterialComponents_ entries run from 2131755257 to 2131755267. The
	 * last one closes the Base_ span, and ButtonStyle01 continues at 2131755268.
	 */
	public static final int Base_Widget_MaterialComponents_AutoCompleteTextView = 2131755257;
	public static final int Base_Widget_MaterialComponents_CheckedTextView = 2131755258;
	public static final int Base_Widget_MaterialComponents_Chip = 2131755259;
	public static final int Base_Widget_MaterialComponents_PopupMenu = 2131755260;
	public static final int Base_Widget_MaterialComponents_PopupMenu_ContextMenu = 2131755261;
	public static final int Base_Widget_MaterialComponents_PopupMenu_ListPopupWindow = 2131755262;
	public static final int Base_Widget_MaterialComponents_PopupMenu_Overflow = 2131755263;
	public static final int Base_Widget_MaterialComponents_Slider = 2131755264;
	public static final int Base_Widget_MaterialComponents_TextInputEditText = 2131755265;
	public static final int Base_Widget_MaterialComponents_TextInputLayout = 2131755266;
	public static final int Base_Widget_MaterialComponents_TextView = 2131755267;
	/**
	 * ButtonStyle01 to ButtonStyle30 follow ButtonStyleNN = 2131755267 + NN, so ButtonStyle12 is
	 * 2131755267 + 12 = 2131755279. The family has 31 members, the same count as the AlertDialog_,
	 * CommonSkin, LightButtonStyle and Skin families.
	 */
	public static final int ButtonStyle01 = 2131755268;
	public static final int ButtonStyle02 = 2131755269;
	public static final int ButtonStyle03 = 2131755270;
	public static final int ButtonStyle04 = 2131755271;
	public static final int ButtonStyle05 = 2131755272;
	public static final int ButtonStyle06 = 2131755273;
	public static final int ButtonStyle07 = 2131755274;
	public static final int ButtonStyle08 = 2131755275;
	public static final int ButtonStyle09 = 2131755276;
	public static final int ButtonStyle10 = 2131755277;
	public static final int ButtonStyle11 = 2131755278;
	public static final int ButtonStyle12 = 2131755279;
	public static final int ButtonStyle13 = 2131755280;
	public static final int ButtonStyle14 = 2131755281;
	public static final int ButtonStyle15 = 2131755282;
	public static final int ButtonStyle16 = 2131755283;
	public static final int ButtonStyle17 = 2131755284;
	public static final int ButtonStyle18 = 2131755285;
	public static final int ButtonStyle19 = 2131755286;
	public static final int ButtonStyle20 = 2131755287;
	public static final int ButtonStyle21 = 2131755288;
	public static final int ButtonStyle22 = 2131755289;
	public static final int ButtonStyle23 = 2131755290;
	public static final int ButtonStyle24 = 2131755291;
	public static final int ButtonStyle25 = 2131755292;
	public static final int ButtonStyle26 = 2131755293;
	public static final int ButtonStyle27 = 2131755294;
	public static final int ButtonStyle28 = 2131755295;
	public static final int ButtonStyle29 = 2131755296;
	public static final int ButtonStyle30 = 2131755297;
	/**
	 * ButtonStyle99 is 2131755298, one above ButtonStyle30. 2131755267 + 99 would be 2131755366,
	 * which is LightButtonStyle30, so an id computed from the formula for 99 would quietly pick a
	 * different style.
	 */
	public static final int ButtonStyle99 = 2131755298;
	/**
	 * CardView takes 2131755299, and CardView_Dark and CardView_Light take the next two values. No
	 * inversion arises here because both variants go on from the shared prefix with an underscore.
	 */
	public static final int CardView = 2131755299;
	public static final int CardView_Dark = 2131755300;
	public static final int CardView_Light = 2131755301;
	/**
	 * This entry is 2131755302, the slot between ButtonStyle99 and CommonSkin01. Like
	 * PasswordDialog (2131755394), it has a Dialog suffix but none of the AlertDialog_ numbering.
	 */
	public static final int CervicalMucusDialog = 2131755302;
	/**
	 * CommonSkinNN for NN from 01 to 30 equals 2131755302 + NN, so CommonSkin05 is 2131755307.
	 * CommonSkin99 is 2131755333, the slot after CommonSkin30. 2131755302 + 99 would instead give
	 * 2131755401, which is Platform_ThemeOverlay_AppCompat.
	 */
	public static final int CommonSkin01 = 2131755303;
	public static final int CommonSkin02 = 2131755304;
	public static final int CommonSkin03 = 2131755305;
	public static final int CommonSkin04 = 2131755306;
	public static final int CommonSkin05 = 2131755307;
	public static final int CommonSkin06 = 2131755308;
	public static final int CommonSkin07 = 2131755309;
	public static final int CommonSkin08 = 2131755310;
	public static final int CommonSkin09 = 2131755311;
	public static final int CommonSkin10 = 2131755312;
	public static final int CommonSkin11 = 2131755313;
	public static final int CommonSkin12 = 2131755314;
	public static final int CommonSkin13 = 2131755315;
	public static final int CommonSkin14 = 2131755316;
	public static final int CommonSkin15 = 2131755317;
	public static final int CommonSkin16 = 2131755318;
	public static final int CommonSkin17 = 2131755319;
	public static final int CommonSkin18 = 2131755320;
	public static final int CommonSkin19 = 2131755321;
	public static final int CommonSkin20 = 2131755322;
	public static final int CommonSkin21 = 2131755323;
	public static final int CommonSkin22 = 2131755324;
	public static final int CommonSkin23 = 2131755325;
	public static final int CommonSkin24 = 2131755326;
	public static final int CommonSkin25 = 2131755327;
	public static final int CommonSkin26 = 2131755328;
	public static final int CommonSkin27 = 2131755329;
	public static final int CommonSkin28 = 2131755330;
	public static final int CommonSkin29 = 2131755331;
	public static final int CommonSkin30 = 2131755332;
	public static final int CommonSkin99 = 2131755333;
	/**
	 * EmptyTheme is 2131755334, right after CommonSkin99. It is followed by LegacySmallWidgetText
	 * and LegacyWideWidgetText at 2131755335 and 2131755336.
	 */
	public static final int EmptyTheme = 2131755334;
	public static final int LegacySmallWidgetText = 2131755335;
	public static final int LegacyWideWidgetText = 2131755336;
	/**
	 * LightButtonStyleNN equals 2131755336 + NN, from LightButtonStyle01 at 2131755337 to
	 * LightButtonStyle30 at 2131755366. This base is 69 above ButtonStyle's (2131755336 -
	 * 2131755267). Adding 69 to a ButtonStyle id gives the LightButtonStyle id with the same
	 * suffix, and this holds for 99 as well: 2131755298 + 69 = 2131755367.
	 */
	public static final int LightButtonStyle01 = 2131755337;
	public static final int LightButtonStyle02 = 2131755338;
	public static final int LightButtonStyle03 = 2131755339;
	public static final int LightButtonStyle04 = 2131755340;
	public static final int LightButtonStyle05 = 2131755341;
	public static final int LightButtonStyle06 = 2131755342;
	public static final int LightButtonStyle07 = 2131755343;
	public static final int LightButtonStyle08 = 2131755344;
	public static final int LightButtonStyle09 = 2131755345;
	public static final int LightButtonStyle10 = 2131755346;
	public static final int LightButtonStyle11 = 2131755347;
	public static final int LightButtonStyle12 = 2131755348;
	public static final int LightButtonStyle13 = 2131755349;
	public static final int LightButtonStyle14 = 2131755350;
	public static final int LightButtonStyle15 = 2131755351;
	public static final int LightButtonStyle16 = 2131755352;
	public static final int LightButtonStyle17 = 2131755353;
	public static final int LightButtonStyle18 = 2131755354;
	public static final int LightButtonStyle19 = 2131755355;
	public static final int LightButtonStyle20 = 2131755356;
	public static final int LightButtonStyle21 = 2131755357;
	public static final int LightButtonStyle22 = 2131755358;
	public static final int LightButtonStyle23 = 2131755359;
	public static final int LightButtonStyle24 = 2131755360;
	public static final int LightButtonStyle25 = 2131755361;
	public static final int LightButtonStyle26 = 2131755362;
	public static final int LightButtonStyle27 = 2131755363;
	public static final int LightButtonStyle28 = 2131755364;
	public static final int LightButtonStyle29 = 2131755365;
	public static final int LightButtonStyle30 = 2131755366;
	public static final int LightButtonStyle99 = 2131755367;
	/**
	 * The ten MaterialAlertDialog_MaterialComponents_ entries fill 2131755368 to 2131755377 in
	 * source order. Each _CenterStacked variant is exactly one above its plain counterpart: for
	 * example, Title_Icon is 2131755372 and Title_Icon_CenterStacked is 2131755373.
	 */
	public static final int MaterialAlertDialog_MaterialComponents = 2131755368;
	public static final int MaterialAlertDialog_MaterialComponents_Body_Text = 2131755369;
	public static final int MaterialAlertDialog_MaterialComponents_Picker_Date_Calendar = 2131755370;
	public static final int MaterialAlertDialog_MaterialComponents_Picker_Date_Spinner = 2131755371;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Icon = 2131755372;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Icon_CenterStacked = 2131755373;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Panel = 2131755374;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Panel_CenterStacked = 2131755375;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Text = 2131755376;
	public static final int MaterialAlertDialog_MaterialComponents_Title_Text_CenterStacked = 2131755377;
	/**
	 * MessengerButton is 2131755378. The MessengerButtonText entries declared right after it hold
	 * 2131755385 to 2131755391, while MessengerButton_Blue and MessengerButton_White, declared
	 * later, hold 2131755379 to 2131755384. The split comes from 'T' (84) sorting before '_' (95).
	 */
	public static final int MessengerButton = 2131755378;
	public static final int MessengerButtonText = 2131755385;
	public static final int MessengerButtonText_Blue = 2131755386;
	public static final int MessengerButtonText_Blue_Large = 2131755387;
	public static final int MessengerButtonText_Blue_Small = 2131755388;
	public static final int MessengerButtonText_White = 2131755389;
	public static final int MessengerButtonText_White_Large = 2131755390;
	public static final int MessengerButtonText_White_Small = 2131755391;
	/**
	 * Each MessengerButton name and the MessengerButtonText name with the same suffix differ by
	 * exactly 7, in all seven pairs. For example, MessengerButton_Blue_Large is 2131755380 and
	 * MessengerButtonText_Blue_Large is 2131755387.
	 */
	public static final int MessengerButton_Blue = 2131755379;
	public static final int MessengerButton_Blue_Large = 2131755380;
	public static final int MessengerButton_Blue_Small = 2131755381;
	public static final int MessengerButton_White = 2131755382;
	public static final int MessengerButton_White_Large = 2131755383;
	public static final int MessengerButton_White_Small = 2131755384;
	/**
	 * MyCustomTabLayout and MyCustomTabTextAppearance take 2131755392 and 2131755393, immediately
	 * after the Messenger block ends at 2131755391. PasswordDialog follows at 2131755394.
	 */
	public static final int MyCustomTabLayout = 2131755392;
	public static final int MyCustomTabTextAppearance = 2131755393;
	public static final int PasswordDialog = 2131755394;
	/**
	 * The fourteen Platform_ entries run from 2131755395 to 2131755408. Source order and value
	 * order agree here, with each entry one above the one before it.
	 */
	public static final int Platform_AppCompat = 2131755395;
	public static final int Platform_AppCompat_Light = 2131755396;
	public static final int Platform_MaterialComponents = 2131755397;
	public static final int Platform_MaterialComponents_Dialog = 2131755398;
	public static final int Platform_MaterialComponents_Light = 2131755399;
	public static final int Platform_MaterialComponents_Light_Dialog = 2131755400;
	public static final int Platform_ThemeOverlay_AppCompat = 2131755401;
	public static final int Platform_ThemeOverlay_AppCompat_Dark = 2131755402;
	public static final int Platform_ThemeOverlay_AppCompat_Light = 2131755403;
	public static final int Platform_V21_AppCompat = 2131755404;
	public static final int Platform_V21_AppCompat_Light = 2131755405;
	public static final int Platform_V25_AppCompat = 2131755406;
	public static final int Platform_V25_AppCompat_Light = 2131755407;
	public static final int Platform_Widget_AppCompat_Spinner = 2131755408;
	/**
	 * RectangularButton stands alone at 2131755409, between the last Platform_ value and the first
	 * RtlOverlay_ value, 2131755410.
	 */
	public static final int RectangularButton = 2131755409;
	/**
	 * RtlOverlay_ entries span 2131755410 to 2131755424. The two RtlUnderlay_ entries follow at
	 * 2131755425 and 2131755426.
	 */
	public static final int RtlOverlay_DialogWindowTitle_AppCompat = 2131755410;
	public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = 2131755411;
	public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = 2131755412;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = 2131755413;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = 2131755414;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Shortcut = 2131755415;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_SubmenuArrow = 2131755416;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = 2131755417;
	public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Title = 2131755418;
	/**
	 * SearchView_MagIcon is declared before the Search_DropDown entries but holds the highest
	 * RtlOverlay_ value, 2131755424. Search_DropDown through Search_DropDown_Text hold 2131755419
	 * to 2131755423. 'V' (86) sorts before '_' (95), which sets the source position.
	 */
	public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = 2131755424;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = 2131755419;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = 2131755420;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = 2131755421;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = 2131755422;
	public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = 2131755423;
	public static final int RtlUnderlay_Widget_AppCompat_ActionButton = 2131755425;
	public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = 2131755426;
	/**
	 * The fifteen ShapeAppearanceOverlay entries (2131755433 to 2131755447) are declared ahead of
	 * the six ShapeAppearance_ entries (2131755427 to 2131755432). This is another case of a
	 * letter, here 'O', sorting before '_', and it puts every overlay value above every plain
	 * shape value.
	 */
	public static final int ShapeAppearanceOverlay = 2131755433;
	public static final int ShapeAppearanceOverlay_BottomLeftDifferentCornerSize = 2131755434;
	public static final int ShapeAppearanceOverlay_BottomRightCut = 2131755435;
	public static final int ShapeAppearanceOverlay_Cut = 2131755436;
	public static final int ShapeAppearanceOverlay_DifferentCornerSize = 2131755437;
	public static final int ShapeAppearanceOverlay_MaterialComponents_BottomSheet = 2131755438;
	public static final int ShapeAppearanceOverlay_MaterialComponents_Chip = 2131755439;
	public static final int ShapeAppearanceOverlay_MaterialComponents_ExtendedFloatingActionButton = 2131755440;
	public static final int ShapeAppearanceOverlay_MaterialComponents_FloatingActionButton = 2131755441;
	public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = 2131755442;
	public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Window_Fullscreen = 2131755443;
	public static final int ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Year = 2131755444;
	public static final int ShapeAppearanceOverlay_MaterialComponents_TextInputLayout_FilledBox = 2131755445;
	public static final int ShapeAppearanceOverlay_TopLeftCut = 2131755446;
	public static final int ShapeAppearanceOverlay_TopRightDifferentCornerSize = 2131755447;
	/**
	 * ShapeAppearance_MaterialComponents is the lowest shape id, at 2131755427. It directly
	 * follows RtlUnderlay_Widget_AppCompat_ActionButton_Overflow at 2131755426.
	 */
	public static final int ShapeAppearance_MaterialComponents = 2131755427;
	public static final int ShapeAppearance_MaterialComponents_LargeComponent = 2131755428;
	public static final int ShapeAppearance_MaterialComponents_MediumComponent = 2131755429;
	public static final int ShapeAppearance_MaterialComponents_SmallComponent = 2131755430;
	public static final int ShapeAppearance_MaterialComponents_Test = 2131755431;
	public static final int ShapeAppearance_MaterialComponents_Tooltip = 2131755432;
	/**
	 * SimpleProgressDialog, at 2131755448, is the last literal-initialized field before the Skin
	 * names. Skin01, which is assigned in the static block, continues at 2131755449.
	 */
	public static final int SimpleProgressDialog = 2131755448;
	/**
	 * Skin01 to Skin99 have no initializer here. The compiler rejects the class if the static
	 * block leaves any of them unassigned or assigns one twice. Unlike ButtonStyle01, their values
	 * are not copied into a reading class when that class is compiled, so changing one here takes
	 * effect without recompiling its readers.
	 */
	public static final int Skin01;
	public static final int Skin02;
	public static final int Skin03;
	public static final int Skin04;
	public static final int Skin05;
	public static final int Skin06;
	public static final int Skin07;
	public static final int Skin08;
	public static final int Skin09;
	public static final int Skin10;
	public static final int Skin11;
	public static final int Skin12;
	public static final int Skin13;
	public static final int Skin14;
	public static final int Skin15;
	/**
	 * The Skin values are not visible at these declarations. In the static block, Skin02 through
	 * Skin30 follow SkinNN = 2131755448 + NN, so Skin16 is 2131755464.
	 */
	public static final int Skin16;
	public static final int Skin17;
	public static final int Skin18;
	public static final int Skin19;
	public static final int Skin20;
	public static final int Skin21;
	public static final int Skin22;
	public static final int Skin23;
	public static final int Skin24;
	public static final int Skin25;
	public static final int Skin26;
	public static final int Skin27;
	public static final int Skin28;
	public static final int Skin29;
	public static final int Skin30;
	/**
	 * Each of the five numbered families is 31 consecutive ids, so a fixed distance links members
	 * with the same suffix, including 99. CommonSkinNN + 146 gives SkinNN; for example,
	 * CommonSkin99 is 2131755333, and 2131755333 + 146 = 2131755479.
	 */
	public static final int Skin99;
	/**
	 * SmallText resumes literal initialization at 2131755480, directly after Skin99. The values
	 * assigned in the static block therefore fill 2131755449 to 2131755479 with no hole in the
	 * sequence.
	 */
	public static final int SmallText = 2131755480;
	/**
	 * StandardButton, StandardEditText, StandardMarginText and StandardText take 2131755481 to
	 * 2131755484 in source order. The Test_ entries begin at the next value.
	 */
	public static final int StandardButton = 2131755481;
	public static final int StandardEditText = 2131755482;
	public static final int StandardMarginText = 2131755483;
	public static final int StandardText = 2131755484;
	/**
	 * The TestStyle and TestTheme names come before the Test_ names in the source because 'S' and
	 * 'T' sort before '_'. Their values, 2131755490 to 2131755495, come after the Test_ values,
	 * 2131755485 to 2131755489.
	 */
	public static final int TestStyleWithLineHeight = 2131755490;
	public static final int TestStyleWithLineHeightAppearance = 2131755491;
	public static final int TestStyleWithThemeLineHeightAttribute = 2131755492;
	public static final int TestStyleWithoutLineHeight = 2131755493;
	public static final int TestThemeWithLineHeight = 2131755494;
	public static final int TestThemeWithLineHeightDisabled = 2131755495;
	/**
	 * The five Test_ entries start at 2131755485, right after StandardText. Within them,
	 * Day_Selected (2131755489) is one above Day (2131755488).
	 */
	public static final int Test_ShapeAppearanceOverlay_MaterialComponents_MaterialCalendar_Day = 2131755485;
	public static final int Test_Theme_MaterialComponents_MaterialCalendar = 2131755486;
	public static final int Test_Widget_MaterialComponents_MaterialCalendar = 2131755487;
	public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day = 2131755488;
	public static final int Test_Widget_MaterialComponents_MaterialCalendar_Day_Selected = 2131755489;
	/**
	 * TextAppearance_AppCompat_ entries run from 2131755496 to 2131755543, 48 ids, in source
	 * order. The TextAppearance_AppCompat_Light_ names (2131755509 to 2131755512) sit among them
	 * by character order and do not form a separate block.
	 */
	public static final int TextAppearance_AppCompat = 2131755496;
	public static final int TextAppearance_AppCompat_Body1 = 2131755497;
	public static final int TextAppearance_AppCompat_Body2 = 2131755498;
	public static final int TextAppearance_AppCompat_Button = 2131755499;
	public static final int TextAppearance_AppCompat_Caption = 2131755500;
	public static final int TextAppearance_AppCompat_Display1 = 2131755501;
	public static final int TextAppearance_AppCompat_Display2 = 2131755502;
	public static final int TextAppearance_AppCompat_Display3 = 2131755503;
	public static final int TextAppearance_AppCompat_Display4 = 2131755504;
	public static final int TextAppearance_AppCompat_Headline = 2131755505;
	public static final int TextAppearance_AppCompat_Inverse = 2131755506;
	public static final int TextAppearance_AppCompat_Large = 2131755507;
	public static final int TextAppearance_AppCompat_Large_Inverse = 2131755508;
	public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131755509;
	public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131755510;
	public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131755511;
	public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131755512;
	public static final int TextAppearance_AppCompat_Medium = 2131755513;
	public static final int TextAppearance_AppCompat_Medium_Inverse = 2131755514;
	public static final int TextAppearance_AppCompat_Menu = 2131755515;
	public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131755516;
	public static final int TextAppearance_AppCompat_SearchResult_Title = 2131755517;
	public static final int TextAppearance_AppCompat_Small = 2131755518;
	public static final int TextAppearance_AppCompat_Small_Inverse = 2131755519;
	public static final int TextAppearance_AppCompat_Subhead = 2131755520;
	public static final int TextAppearance_AppCompat_Subhead_Inverse = 2131755521;
	public static final int TextAppearance_AppCompat_Title = 2131755522;
	public static final int TextAppearance_AppCompat_Title_Inverse = 2131755523;
	public static final int TextAppearance_AppCompat_Tooltip = 2131755524;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131755525;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131755526;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131755527;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131755528;
	public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131755529;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131755530;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131755531;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131755532;
	public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131755533;
	public static final int TextAppearance_AppCompat_Widget_Button = 2131755534;
	public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = 2131755535;
	public static final int TextAppearance_AppCompat_Widget_Button_Colored = 2131755536;
	public static final int TextAppearance_AppCompat_Widget_Button_Inverse = 2131755537;
	public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131755538;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = 2131755539;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131755540;
	public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131755541;
	public static final int TextAppearance_AppCompat_Widget_Switch = 2131755542;
	public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131755543;
	/**
	 * The ten TextAppearance_Compat_Notification entries fill 2131755544 to 2131755553. Each
	 * _Media variant directly follows its base; for example, Info is 2131755545 and Info_Media is
	 * 2131755546.
	 */
	public static final int TextAppearance_Compat_Notification = 2131755544;
	public static final int TextAppearance_Compat_Notification_Info = 2131755545;
	public static final int TextAppearance_Compat_Notification_Info_Media = 2131755546;
	public static final int TextAppearance_Compat_Notification_Line2 = 2131755547;
	public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755548;
	public static final int TextAppearance_Compat_Notification_Media = 2131755549;
	public static final int TextAppearance_Compat_Notification_Time = 2131755550;
	public static final int TextAppearance_Compat_Notification_Time_Media = 2131755551;
	public static final int TextAppearance_Compat_Notification_Title = 2131755552;
	public static final int TextAppearance_Compat_Notification_Title_Media = 2131755553;
	/**
	 * TextAppearance_Design_ entries take 2131755554 to 2131755564. Counter and Counter_Overflow
	 * are adjacent, at 2131755555 and 2131755556.
	 */
	public static final int TextAppearance_Design_CollapsingToolbar_Expanded = 2131755554;
	public static final int TextAppearance_Design_Counter = 2131755555;
	public static final int TextAppearance_Design_Counter_Overflow = 2131755556;
	public static final int TextAppearance_Design_Error = 2131755557;
	public static final int TextAppearance_Design_HelperText = 2131755558;
	public static final int TextAppearance_Design_Hint = 2131755559;
	public static final int TextAppearance_Design_Placeholder = 2131755560;
	public static final int TextAppearance_Design_Prefix = 2131755561;
	public static final int TextAppearance_Design_Snackbar_Message = 2131755562;
	public static final int TextAppearance_Design_Suffix = 2131755563;
	public static final int TextAppearance_Design_Tab = 2131755564;
	/**
	 * TextAppearance_MaterialComponents_ runs from 2131755565 to 2131755580. Headline1 to
	 * Headline6 equal 2131755570 + N, so Headline4 is 2131755574.
	 */
	public static final int TextAppearance_MaterialComponents_Badge = 2131755565;
	public static final int TextAppearance_MaterialComponents_Body1 = 2131755566;
	public static final int TextAppearance_MaterialComponents_Body2 = 2131755567;
	public static final int TextAppearance_MaterialComponents_Button = 2131755568;
	public static final int TextAppearance_MaterialComponents_Caption = 2131755569;
	public static final int TextAppearance_MaterialComponents_Chip = 2131755570;
	public static final int TextAppearance_MaterialComponents_Headline1 = 2131755571;
	public static final int TextAppearance_MaterialComponents_Headline2 = 2131755572;
	public static final int TextAppearance_MaterialComponents_Headline3 = 2131755573;
	public static final int TextAppearance_MaterialComponents_Headline4 = 2131755574;
	public static final int TextAppearance_MaterialComponents_Headline5 = 2131755575;
	public static final int TextAppearance_MaterialComponents_Headline6 = 2131755576;
	public static final int TextAppearance_MaterialComponents_Overline = 2131755577;
	public static final int TextAppearance_MaterialComponents_Subtitle1 = 2131755578;
	public static final int TextAppearance_MaterialComponents_Subtitle2 = 2131755579;
	public static final int TextAppearance_MaterialComponents_Tooltip = 2131755580;
	/**
	 * The three TextAppearance_Widget_AppCompat_ entries close the TextAppearance_ run at
	 * 2131755583. Theme_AppCompat takes the next value, 2131755584.
	 */
	public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131755581;
	public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131755582;
	public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = 2131755583;
	/**
	 * This name is declared first among the ThemeOverlay names, because 'C' sorts before '_'. It
	 * holds 2131755709, the top of the ThemeOverlay range and one below Widget_AppCompat_ActionBar
	 * at 2131755710.
	 */
	public static final int ThemeOverlayColorAccentRed = 2131755709;
	/**
	 * ThemeOverlay_ entries hold 2131755662 to 2131755708. Those values lie above every Theme_
	 * value (2131755584 to 2131755661), even though the overlays are declared first.
	 */
	public static final int ThemeOverlay_AppCompat = 2131755662;
	public static final int ThemeOverlay_AppCompat_ActionBar = 2131755663;
	public static final int ThemeOverlay_AppCompat_Dark = 2131755664;
	public static final int ThemeOverlay_AppCompat_Dark_ActionBar = 2131755665;
	public static final int ThemeOverlay_AppCompat_DayNight = 2131755666;
	public static final int ThemeOverlay_AppCompat_DayNight_ActionBar = 2131755667;
	public static final int ThemeOverlay_AppCompat_Dialog = 2131755668;
	public static final int ThemeOverlay_AppCompat_Dialog_Alert = 2131755669;
	public static final int ThemeOverlay_AppCompat_Light = 2131755670;
	/**
	 * This is the only ThemeOverlay_Design_ entry, at 2131755671. It sits between the AppCompat
	 * overlays, which end at 2131755670, and the MaterialComponents overlays, which start at
	 * 2131755672.
	 */
	public static final int ThemeOverlay_Design_TextInputEditText = 2131755671;
	public static final int ThemeOverlay_MaterialComponents = 2131755672;
	public static final int ThemeOverlay_MaterialComponents_ActionBar = 2131755673;
	public static final int ThemeOverlay_MaterialComponents_ActionBar_Primary = 2131755674;
	public static final int ThemeOverlay_MaterialComponents_ActionBar_Surface = 2131755675;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView = 2131755676;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_FilledBox = 2131755677;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_FilledBox_Dense = 2131755678;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_OutlinedBox = 2131755679;
	public static final int ThemeOverlay_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 2131755680;
	public static final int ThemeOverlay_MaterialComponents_BottomAppBar_Primary = 2131755681;
	public static final int ThemeOverlay_MaterialComponents_BottomAppBar_Surface = 2131755682;
	public static final int ThemeOverlay_MaterialComponents_BottomSheetDialog = 2131755683;
	public static final int ThemeOverlay_MaterialComponents_Dark = 2131755684;
	public static final int ThemeOverlay_MaterialComponents_Dark_ActionBar = 2131755685;
	public static final int ThemeOverlay_MaterialComponents_DayNight_BottomSheetDialog = 2131755686;
	public static final int ThemeOverlay_MaterialComponents_Dialog = 2131755687;
	public static final int ThemeOverlay_MaterialComponents_Dialog_Alert = 2131755688;
	public static final int ThemeOverlay_MaterialComponents_Dialog_Alert_Framework = 2131755689;
	public static final int ThemeOverlay_MaterialComponents_Light = 2131755690;
	public static final int ThemeOverlay_MaterialComponents_Light_BottomSheetDialog = 2131755691;
	public static final int ThemeOverlay_MaterialComponents_Light_Dialog_Alert_Framework = 2131755692;
	/**
	 * The seven ThemeOverlay_MaterialComponents_MaterialAlertDialog entries run from 2131755693 to
	 * 2131755699. Each is one above the entry declared before it, with the Picker_Date sub-entries
	 * in that order.
	 */
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog = 2131755693;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Centered = 2131755694;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date = 2131755695;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Calendar = 2131755696;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Header_Text = 2131755697;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Header_Text_Day = 2131755698;
	public static final int ThemeOverlay_MaterialComponents_MaterialAlertDialog_Picker_Date_Spinner = 2131755699;
	public static final int ThemeOverlay_MaterialComponents_MaterialCalendar = 2131755700;
	public static final int ThemeOverlay_MaterialComponents_MaterialCalendar_Fullscreen = 2131755701;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText = 2131755702;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox = 2131755703;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131755704;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox = 2131755705;
	public static final int ThemeOverlay_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131755706;
	public static final int ThemeOverlay_MaterialComponents_Toolbar_Primary = 2131755707;
	public static final int ThemeOverlay_MaterialComponents_Toolbar_Surface = 2131755708;
	/**
	 * Theme_AppCompat_ entries span 2131755584 to 2131755605. The DayNight and Light subgroups
	 * each declare DialogWhenLarge before the Dialog_ names but give it the value after
	 * Dialog_MinWidth; for example, DayNight_DialogWhenLarge is 2131755591 while
	 * DayNight_Dialog_MinWidth is 2131755590.
	 */
	public static final int Theme_AppCompat = 2131755584;
	public static final int Theme_AppCompat_CompactMenu = 2131755585;
	public static final int Theme_AppCompat_DayNight = 2131755586;
	public static final int Theme_AppCompat_DayNight_DarkActionBar = 2131755587;
	public static final int Theme_AppCompat_DayNight_Dialog = 2131755588;
	public static final int Theme_AppCompat_DayNight_DialogWhenLarge = 2131755591;
	public static final int Theme_AppCompat_DayNight_Dialog_Alert = 2131755589;
	public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = 2131755590;
	public static final int Theme_AppCompat_DayNight_NoActionBar = 2131755592;
	public static final int Theme_AppCompat_Dialog = 2131755593;
	public static final int Theme_AppCompat_DialogWhenLarge = 2131755596;
	public static final int Theme_AppCompat_Dialog_Alert = 2131755594;
	public static final int Theme_AppCompat_Dialog_MinWidth = 2131755595;
	public static final int Theme_AppCompat_Empty = 2131755597;
	public static final int Theme_AppCompat_Light = 2131755598;
	public static final int Theme_AppCompat_Light_DarkActionBar = 2131755599;
	public static final int Theme_AppCompat_Light_Dialog = 2131755600;
	public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131755603;
	public static final int Theme_AppCompat_Light_Dialog_Alert = 2131755601;
	public static final int Theme_AppCompat_Light_Dialog_MinWidth = 2131755602;
	public static final int Theme_AppCompat_Light_NoActionBar = 2131755604;
	public static final int Theme_AppCompat_NoActionBar = 2131755605;
	/**
	 * Theme_Design entries run from 2131755606 to 2131755611. Theme_IAPTheme sits alone at
	 * 2131755612, between them and Theme_MaterialComponents at 2131755613.
	 */
	public static final int Theme_Design = 2131755606;
	public static final int Theme_Design_BottomSheetDialog = 2131755607;
	public static final int Theme_Design_Light = 2131755608;
	public static final int Theme_Design_Light_BottomSheetDialog = 2131755609;
	public static final int Theme_Design_Light_NoActionBar = 2131755610;
	public static final int Theme_Design_NoActionBar = 2131755611;
	public static final int Theme_IAPTheme = 2131755612;
	/**
	 * Theme_MaterialComponents_ is the largest theme group, 2131755613 to 2131755661, 49 ids. Many
	 * names come both plain and with a _Bridge suffix, often one value apart; for example,
	 * DayNight_Dialog_FixedSize is 2131755626 and DayNight_Dialog_FixedSize_Bridge is 2131755627.
	 */
	public static final int Theme_MaterialComponents = 2131755613;
	public static final int Theme_MaterialComponents_BottomSheetDialog = 2131755614;
	public static final int Theme_MaterialComponents_Bridge = 2131755615;
	public static final int Theme_MaterialComponents_CompactMenu = 2131755616;
	public static final int Theme_MaterialComponents_DayNight = 2131755617;
	public static final int Theme_MaterialComponents_DayNight_BottomSheetDialog = 2131755618;
	public static final int Theme_MaterialComponents_DayNight_Bridge = 2131755619;
	public static final int Theme_MaterialComponents_DayNight_DarkActionBar = 2131755620;
	public static final int Theme_MaterialComponents_DayNight_DarkActionBar_Bridge = 2131755621;
	public static final int Theme_MaterialComponents_DayNight_Dialog = 2131755622;
	/**
	 * The value 2131755630 comes after all eight DayNight_Dialog entries (2131755622 to
	 * 2131755629), yet this name is declared before them. The plain and Light subgroups repeat
	 * this, with DialogWhenLarge at 2131755641 and Light_DialogWhenLarge at 2131755656.
	 */
	public static final int Theme_MaterialComponents_DayNight_DialogWhenLarge = 2131755630;
	public static final int Theme_MaterialComponents_DayNight_Dialog_Alert = 2131755623;
	public static final int Theme_MaterialComponents_DayNight_Dialog_Alert_Bridge = 2131755624;
	public static final int Theme_MaterialComponents_DayNight_Dialog_Bridge = 2131755625;
	public static final int Theme_MaterialComponents_DayNight_Dialog_FixedSize = 2131755626;
	public static final int Theme_MaterialComponents_DayNight_Dialog_FixedSize_Bridge = 2131755627;
	public static final int Theme_MaterialComponents_DayNight_Dialog_MinWidth = 2131755628;
	public static final int Theme_MaterialComponents_DayNight_Dialog_MinWidth_Bridge = 2131755629;
	public static final int Theme_MaterialComponents_DayNight_NoActionBar = 2131755631;
	public static final int Theme_MaterialComponents_DayNight_NoActionBar_Bridge = 2131755632;
	public static final int Theme_MaterialComponents_Dialog = 2131755633;
	public static final int Theme_MaterialComponents_DialogWhenLarge = 2131755641;
	public static final int Theme_MaterialComponents_Dialog_Alert = 2131755634;
	public static final int Theme_MaterialComponents_Dialog_Alert_Bridge = 2131755635;
	public static final int Theme_MaterialComponents_Dialog_Bridge = 2131755636;
	public static final int Theme_MaterialComponents_Dialog_FixedSize = 2131755637;
	public static final int Theme_MaterialComponents_Dialog_FixedSize_Bridge = 2131755638;
	public static final int Theme_MaterialComponents_Dialog_MinWidth = 2131755639;
	public static final int Theme_MaterialComponents_Dialog_MinWidth_Bridge = 2131755640;
	public static final int Theme_MaterialComponents_Light = 2131755642;
	public static final int Theme_MaterialComponents_Light_BarSize = 2131755643;
	public static final int Theme_MaterialComponents_Light_BottomSheetDialog = 2131755644;
	public static final int Theme_MaterialComponents_Light_Bridge = 2131755645;
	public static final int Theme_MaterialComponents_Light_DarkActionBar = 2131755646;
	public static final int Theme_MaterialComponents_Light_DarkActionBar_Bridge = 2131755647;
	public static final int Theme_MaterialComponents_Light_Dialog = 2131755648;
	public static final int Theme_MaterialComponents_Light_DialogWhenLarge = 2131755656;
	public static final int Theme_MaterialComponents_Light_Dialog_Alert = 2131755649;
	public static final int Theme_MaterialComponents_Light_Dialog_Alert_Bridge = 2131755650;
	public static final int Theme_MaterialComponents_Light_Dialog_Bridge = 2131755651;
	public static final int Theme_MaterialComponents_Light_Dialog_FixedSize = 2131755652;
	public static final int Theme_MaterialComponents_Light_Dialog_FixedSize_Bridge = 2131755653;
	public static final int Theme_MaterialComponents_Light_Dialog_MinWidth = 2131755654;
	public static final int Theme_MaterialComponents_Light_Dialog_MinWidth_Bridge = 2131755655;
	public static final int Theme_MaterialComponents_Light_LargeTouch = 2131755657;
	public static final int Theme_MaterialComponents_Light_NoActionBar = 2131755658;
	public static final int Theme_MaterialComponents_Light_NoActionBar_Bridge = 2131755659;
	public static final int Theme_MaterialComponents_NoActionBar = 2131755660;
	public static final int Theme_MaterialComponents_NoActionBar_Bridge = 2131755661;
	/**
	 * Widget_ entries occupy the top of the table, from 2131755710 to 2131755892, 183 ids.
	 * Widget_AppCompat_ comes first, at 2131755710 to 2131755782.
	 */
	public static final int Widget_AppCompat_ActionBar = 2131755710;
	public static final int Widget_AppCompat_ActionBar_Solid = 2131755711;
	public static final int Widget_AppCompat_ActionBar_TabBar = 2131755712;
	public static final int Widget_AppCompat_ActionBar_TabText = 2131755713;
	public static final int Widget_AppCompat_ActionBar_TabView = 2131755714;
	public static final int Widget_AppCompat_ActionButton = 2131755715;
	public static final int Widget_AppCompat_ActionButton_CloseMode = 2131755716;
	public static final int Widget_AppCompat_ActionButton_Overflow = 2131755717;
	public static final int Widget_AppCompat_ActionMode = 2131755718;
	public static final int Widget_AppCompat_ActivityChooserView = 2131755719;
	public static final int Widget_AppCompat_AutoCompleteTextView = 2131755720;
	public static final int Widget_AppCompat_Button = 2131755721;
	/**
	 * As in the Base_ group, ButtonBar (2131755727) and ButtonBar_AlertDialog (2131755728) are
	 * declared ahead of the Button_ variants. Their values still come after Button_Small at
	 * 2131755726.
	 */
	public static final int Widget_AppCompat_ButtonBar = 2131755727;
	public static final int Widget_AppCompat_ButtonBar_AlertDialog = 2131755728;
	public static final int Widget_AppCompat_Button_Borderless = 2131755722;
	public static final int Widget_AppCompat_Button_Borderless_Colored = 2131755723;
	public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = 2131755724;
	public static final int Widget_AppCompat_Button_Colored = 2131755725;
	public static final int Widget_AppCompat_Button_Small = 2131755726;
	public static final int Widget_AppCompat_CompoundButton_CheckBox = 2131755729;
	public static final int Widget_AppCompat_CompoundButton_RadioButton = 2131755730;
	public static final int Widget_AppCompat_CompoundButton_Switch = 2131755731;
	public static final int Widget_AppCompat_DrawerArrowToggle = 2131755732;
	public static final int Widget_AppCompat_DropDownItem_Spinner = 2131755733;
	public static final int Widget_AppCompat_EditText = 2131755734;
	public static final int Widget_AppCompat_ImageButton = 2131755735;
	public static final int Widget_AppCompat_Light_ActionBar = 2131755736;
	public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131755737;
	public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131755738;
	public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131755739;
	public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131755740;
	public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131755741;
	public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131755742;
	public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131755743;
	public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131755744;
	public static final int Widget_AppCompat_Light_ActionButton = 2131755745;
	public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131755746;
	public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131755747;
	public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131755748;
	public static final int Widget_AppCompat_Light_ActivityChooserView = 2131755749;
	public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131755750;
	public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131755751;
	public static final int Widget_AppCompat_Light_ListPopupWindow = 2131755752;
	public static final int Widget_AppCompat_Light_ListView_DropDown = 2131755753;
	public static final int Widget_AppCompat_Light_PopupMenu = 2131755754;
	public static final int Widget_AppCompat_Light_PopupMenu_Overflow = 2131755755;
	public static final int Widget_AppCompat_Light_SearchView = 2131755756;
	public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131755757;
	public static final int Widget_AppCompat_ListMenuView = 2131755758;
	public static final int Widget_AppCompat_ListPopupWindow = 2131755759;
	public static final int Widget_AppCompat_ListView = 2131755760;
	public static final int Widget_AppCompat_ListView_DropDown = 2131755761;
	public static final int Widget_AppCompat_ListView_Menu = 2131755762;
	public static final int Widget_AppCompat_PopupMenu = 2131755763;
	public static final int Widget_AppCompat_PopupMenu_Overflow = 2131755764;
	public static final int Widget_AppCompat_PopupWindow = 2131755765;
	public static final int Widget_AppCompat_ProgressBar = 2131755766;
	public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131755767;
	public static final int Widget_AppCompat_RatingBar = 2131755768;
	public static final int Widget_AppCompat_RatingBar_Indicator = 2131755769;
	public static final int Widget_AppCompat_RatingBar_Small = 2131755770;
	public static final int Widget_AppCompat_SearchView = 2131755771;
	public static final int Widget_AppCompat_SearchView_ActionBar = 2131755772;
	public static final int Widget_AppCompat_SeekBar = 2131755773;
	public static final int Widget_AppCompat_SeekBar_Discrete = 2131755774;
	public static final int Widget_AppCompat_Spinner = 2131755775;
	public static final int Widget_AppCompat_Spinner_DropDown = 2131755776;
	public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131755777;
	public static final int Widget_AppCompat_Spinner_Underlined = 2131755778;
	public static final int Widget_AppCompat_TextView = 2131755779;
	public static final int Widget_AppCompat_TextView_SpinnerItem = 2131755780;
	public static final int Widget_AppCompat_Toolbar = 2131755781;
	public static final int Widget_AppCompat_Toolbar_Button_Navigation = 2131755782;
	/**
	 * Widget_Compat_NotificationActionContainer and Widget_Compat_NotificationActionText are
	 * 2131755783 and 2131755784. They sit between the AppCompat widget run and the Design widget
	 * run.
	 */
	public static final int Widget_Compat_NotificationActionContainer = 2131755783;
	public static final int Widget_Compat_NotificationActionText = 2131755784;
	/**
	 * Widget_Design_ entries span 2131755785 to 2131755795 in source order.
	 * Widget_MaterialComponents_ follows at 2131755796.
	 */
	public static final int Widget_Design_AppBarLayout = 2131755785;
	public static final int Widget_Design_BottomNavigationView = 2131755786;
	public static final int Widget_Design_BottomSheet_Modal = 2131755787;
	public static final int Widget_Design_CollapsingToolbar = 2131755788;
	public static final int Widget_Design_FloatingActionButton = 2131755789;
	public static final int Widget_Design_NavigationView = 2131755790;
	public static final int Widget_Design_ScrimInsetsFrameLayout = 2131755791;
	public static final int Widget_Design_Snackbar = 2131755792;
	public static final int Widget_Design_TabLayout = 2131755793;
	public static final int Widget_Design_TextInputEditText = 2131755794;
	public static final int Widget_Design_TextInputLayout = 2131755795;
	/**
	 * Widget_MaterialComponents_ holds the largest single run in the class, 2131755796 to
	 * 2131755891, 96 ids.
	 */
	public static final int Widget_MaterialComponents_ActionBar_Primary = 2131755796;
	public static final int Widget_MaterialComponents_ActionBar_PrimarySurface = 2131755797;
	public static final int Widget_MaterialComponents_ActionBar_Solid = 2131755798;
	public static final int Widget_MaterialComponents_ActionBar_Surface = 2131755799;
	public static final int Widget_MaterialComponents_AppBarLayout_Primary = 2131755800;
	public static final int Widget_MaterialComponents_AppBarLayout_PrimarySurface = 2131755801;
	public static final int Widget_MaterialComponents_AppBarLayout_Surface = 2131755802;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox = 2131755803;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_FilledBox_Dense = 2131755804;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox = 2131755805;
	public static final int Widget_MaterialComponents_AutoCompleteTextView_OutlinedBox_Dense = 2131755806;
	public static final int Widget_MaterialComponents_Badge = 2131755807;
	public static final int Widget_MaterialComponents_BottomAppBar = 2131755808;
	public static final int Widget_MaterialComponents_BottomAppBar_Colored = 2131755809;
	public static final int Widget_MaterialComponents_BottomAppBar_PrimarySurface = 2131755810;
	public static final int Widget_MaterialComponents_BottomNavigationView = 2131755811;
	public static final int Widget_MaterialComponents_BottomNavigationView_Colored = 2131755812;
	public static final int Widget_MaterialComponents_BottomNavigationView_PrimarySurface = 2131755813;
	public static final int Widget_MaterialComponents_BottomSheet = 2131755814;
	public static final int Widget_MaterialComponents_BottomSheet_Modal = 2131755815;
	public static final int Widget_MaterialComponents_Button = 2131755816;
	public static final int Widget_MaterialComponents_Button_Icon = 2131755817;
	public static final int Widget_MaterialComponents_Button_OutlinedButton = 2131755818;
	public static final int Widget_MaterialComponents_Button_OutlinedButton_Icon = 2131755819;
	public static final int Widget_MaterialComponents_Button_TextButton = 2131755820;
	public static final int Widget_MaterialComponents_Button_TextButton_Dialog = 2131755821;
	public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Flush = 2131755822;
	public static final int Widget_MaterialComponents_Button_TextButton_Dialog_Icon = 2131755823;
	public static final int Widget_MaterialComponents_Button_TextButton_Icon = 2131755824;
	public static final int Widget_MaterialComponents_Button_TextButton_Snackbar = 2131755825;
	public static final int Widget_MaterialComponents_Button_UnelevatedButton = 2131755826;
	public static final int Widget_MaterialComponents_Button_UnelevatedButton_Icon = 2131755827;
	public static final int Widget_MaterialComponents_CardView = 2131755828;
	public static final int Widget_MaterialComponents_CheckedTextView = 2131755829;
	/**
	 * ChipGroup is 2131755834, above the four Chip_ entries (2131755830 to 2131755833) that are
	 * declared after it. 'G' (71) sorts before '_' (95).
	 */
	public static final int Widget_MaterialComponents_ChipGroup = 2131755834;
	public static final int Widget_MaterialComponents_Chip_Action = 2131755830;
	public static final int Widget_MaterialComponents_Chip_Choice = 2131755831;
	public static final int Widget_MaterialComponents_Chip_Entry = 2131755832;
	public static final int Widget_MaterialComponents_Chip_Filter = 2131755833;
	public static final int Widget_MaterialComponents_CompoundButton_CheckBox = 2131755835;
	public static final int Widget_MaterialComponents_CompoundButton_RadioButton = 2131755836;
	public static final int Widget_MaterialComponents_CompoundButton_Switch = 2131755837;
	public static final int Widget_MaterialComponents_ExtendedFloatingActionButton = 2131755838;
	public static final int Widget_MaterialComponents_ExtendedFloatingActionButton_Icon = 2131755839;
	public static final int Widget_MaterialComponents_FloatingActionButton = 2131755840;
	public static final int Widget_MaterialComponents_Light_ActionBar_Solid = 2131755841;
	public static final int Widget_MaterialComponents_MaterialButtonToggleGroup = 2131755842;
	public static final int Widget_MaterialComponents_MaterialCalendar = 2131755843;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day = 2131755844;
	/**
	 * DayTextView, at 2131755848, is declared before the Day_ variants Invalid, Selected and Today
	 * (2131755845 to 2131755847) but valued after them, because 'T' (84) precedes '_'.
	 */
	public static final int Widget_MaterialComponents_MaterialCalendar_DayTextView = 2131755848;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day_Invalid = 2131755845;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day_Selected = 2131755846;
	public static final int Widget_MaterialComponents_MaterialCalendar_Day_Today = 2131755847;
	public static final int Widget_MaterialComponents_MaterialCalendar_Fullscreen = 2131755849;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderConfirmButton = 2131755850;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderDivider = 2131755851;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderLayout = 2131755852;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection = 2131755853;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderSelection_Fullscreen = 2131755854;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderTitle = 2131755855;
	public static final int Widget_MaterialComponents_MaterialCalendar_HeaderToggleButton = 2131755856;
	public static final int Widget_MaterialComponents_MaterialCalendar_Item = 2131755857;
	public static final int Widget_MaterialComponents_MaterialCalendar_Year = 2131755858;
	public static final int Widget_MaterialComponents_MaterialCalendar_Year_Selected = 2131755859;
	public static final int Widget_MaterialComponents_MaterialCalendar_Year_Today = 2131755860;
	public static final int Widget_MaterialComponents_NavigationView = 2131755861;
	public static final int Widget_MaterialComponents_PopupMenu = 2131755862;
	public static final int Widget_MaterialComponents_PopupMenu_ContextMenu = 2131755863;
	public static final int Widget_MaterialComponents_PopupMenu_ListPopupWindow = 2131755864;
	public static final int Widget_MaterialComponents_PopupMenu_Overflow = 2131755865;
	public static final int Widget_MaterialComponents_ShapeableImageView = 2131755866;
	public static final int Widget_MaterialComponents_Slider = 2131755867;
	public static final int Widget_MaterialComponents_Snackbar = 2131755868;
	public static final int Widget_MaterialComponents_Snackbar_FullWidth = 2131755869;
	public static final int Widget_MaterialComponents_Snackbar_TextView = 2131755870;
	public static final int Widget_MaterialComponents_TabLayout = 2131755871;
	public static final int Widget_MaterialComponents_TabLayout_Colored = 2131755872;
	public static final int Widget_MaterialComponents_TabLayout_PrimarySurface = 2131755873;
	public static final int Widget_MaterialComponents_TextInputEditText_FilledBox = 2131755874;
	public static final int Widget_MaterialComponents_TextInputEditText_FilledBox_Dense = 2131755875;
	public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox = 2131755876;
	public static final int Widget_MaterialComponents_TextInputEditText_OutlinedBox_Dense = 2131755877;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox = 2131755878;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense = 2131755879;
	/**
	 * FilledBox_Dense (2131755879) is directly followed by FilledBox_Dense_ExposedDropdownMenu
	 * (2131755880). FilledBox_ExposedDropdownMenu comes after both, at 2131755881, so plain and
	 * dropdown variants do not pair by a fixed offset. The OutlinedBox entries repeat this layout
	 * at 2131755882 to 2131755885.
	 */
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_Dense_ExposedDropdownMenu = 2131755880;
	public static final int Widget_MaterialComponents_TextInputLayout_FilledBox_ExposedDropdownMenu = 2131755881;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox = 2131755882;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense = 2131755883;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_Dense_ExposedDropdownMenu = 2131755884;
	public static final int Widget_MaterialComponents_TextInputLayout_OutlinedBox_ExposedDropdownMenu = 2131755885;
	public static final int Widget_MaterialComponents_TextView = 2131755886;
	public static final int Widget_MaterialComponents_Toolbar = 2131755887;
	public static final int Widget_MaterialComponents_Toolbar_Primary = 2131755888;
	public static final int Widget_MaterialComponents_Toolbar_PrimarySurface = 2131755889;
	public static final int Widget_MaterialComponents_Toolbar_Surface = 2131755890;
	public static final int Widget_MaterialComponents_Tooltip = 2131755891;
	/**
	 * Widget_Support_CoordinatorLayout, at 2131755892, is the last Widget_ id. The lower-case
	 * com_facebook_ names come after it in the source because lower-case letters have higher
	 * character codes than upper-case ones.
	 */
	public static final int Widget_Support_CoordinatorLayout = 2131755892;
	/**
	 * The nine com_facebook_ entries take 2131755893 to 2131755901, in source order.
	 */
	public static final int com_facebook_activity_theme = 2131755893;
	public static final int com_facebook_auth_dialog = 2131755894;
	public static final int com_facebook_auth_dialog_instructions_textview = 2131755895;
	public static final int com_facebook_button = 2131755896;
	public static final int com_facebook_button_like = 2131755897;
	public static final int com_facebook_button_send = 2131755898;
	public static final int com_facebook_button_share = 2131755899;
	public static final int com_facebook_loginview_default_style = 2131755900;
	public static final int com_facebook_loginview_silver_style = 2131755901;
	/**
	 * At 2131755902 this is the highest id in the class. Any new value at or below it falls inside
	 * the span that the existing fields already occupy.
	 */
	public static final int tooltip_bubble_text = 2131755902;

	static {
		// This block runs once, during class initialization, which the first read of any of the 32
		// blank finals from another class triggers. Each assignment is an independent literal and
		// no statement here reads a field, so the order of the statements does not change any
		// value. For example, Skin02 = 2131755448 + 2.
		Skin02 = 2131755450;
		Skin03 = 2131755451;
		Skin04 = 2131755452;
		Skin05 = 2131755453;
		Skin06 = 2131755454;
		Skin07 = 2131755455;
		Skin08 = 2131755456;
		Skin09 = 2131755457;
		Skin10 = 2131755458;
		Skin11 = 2131755459;
		Skin12 = 2131755460;
		Skin13 = 2131755461;
		Skin14 = 2131755462;
		Skin15 = 2131755463;
		Skin16 = 2131755464;
		Skin17 = 2131755465;
		Skin18 = 2131755466;
		Skin19 = 2131755467;
		Skin20 = 2131755468;
		Skin21 = 2131755469;
		Skin22 = 2131755470;
		Skin23 = 2131755471;
		Skin24 = 2131755472;
		Skin25 = 2131755473;
		Skin26 = 2131755474;
		Skin27 = 2131755475;
		Skin28 = 2131755476;
		Skin29 = 2131755477;
		Skin30 = 2131755478;
		// Skin99 receives 2131755479, the value right after Skin30. 2131755448 + 99 would be
		// 2131755547, which is TextAppearance_Compat_Notification_Line2.
		Skin99 = 2131755479;

		// Skin01 is assigned after Skin99 yet holds the lowest Skin value, 2131755449. Its
		// position has no effect because nothing in the block reads a Skin field. What counts is
		// that it is assigned exactly once, since it is a blank final.
		Skin01 = 2131755449;

		// AlertDialogSmallTextTheme gets 2131755012, the gap between AlertDialog_AppCompat_Light
		// (2131755011) and AlertDialog_01 (2131755013). Code that reads it always sees this value,
		// because class initialization finishes this block before the read completes.
		AlertDialogSmallTextTheme = 2131755012;
	}
}
