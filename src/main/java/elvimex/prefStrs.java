/*
 * Collects shared string constants in one class, so code that reads or writes settings can use one
 * spelling for each name. Most values repeat their field name exactly. A few differ: some hold
 * spaced, readable text, and two end with a colon and a space so other text can follow them. The
 * fields are static but not final, so an assignment anywhere changes the value that every later
 * reader sees.
 */
package elvimex;

public class prefStrs
{
	/**
	 * Value equals the field name, as for most fields below, so editing a value changes the text
	 * that every lookup through this field uses, not just a label.
	 */
	public static String MadonnaPreferences = "MadonnaPreferences";
	/**
	 * Ends in a colon and a space, so appended text reads as a message, for example "Unknown
	 * Preference: Foo".
	 */
	public static String UnknownPref = "Unknown Preference: ";
	public static String General = "General";
	public static String Language = "Language";
	public static String English = "English";
	public static String LookAndFeel= "LookAndFeel";
	public static String AutomaticallyRecompileEquations = "AutomaticallyRecompileEquations";
	public static String ConfirmBeforeRecompilingEquations = "ConfirmBeforeRecompilingEquations";
	public static String ShowGraphIcons = "ShowGraphIcons";
	public static String UseRegionalSettings = "UseRegionalSettings";
	public static String PauseAfterCurveFit = "PauseAfterCurveFit";
	public static String OpenDocsMaximized = "OpenDocsMaximized";
	public static String Startup = "Startup";
	public static String LogAllMessages = "LogAllMessages";
	public static String MultiPanel = "MultiPanel";
	public static String JavaVirtualMachineHeapSize = "JavaVirtualMachineHeapSize";
	public static String NewDocument = "NewDocument";
	public static String NewDocumentAtStartup = "NewDocumentAtStartup";
	public static String ShowConsole = "ShowConsole";
	public static String ShowStatusBar = "ShowStatusBar";
	public static String ShowToolbar = "ShowToolbar";
	public static String CheckForNewVersionAtStartup = "CheckForNewVersionAtStartup";
	public static String Width = "Width";
	public static String Height = "Height";
	public static String XPos = "XPos";
	public static String YPos = "YPos";
	public static String PostErrors = "PostErrors";
	public static String FullScreen = "FullScreen";
	public static String Font = "Font";
	public static String FontName = "FontName";
	public static String FontStyle = "FontStyle";
	public static String FontSize = "FontSize";
	public static String Plain = "Plain";
	public static String Bold = "Bold";
	public static String Italic = "Italic";
	public static String Size = "Size";
	/**
	 * Value contains spaces and differs from the field name: a family, a point size and a style
	 * word, each separated by a single space, such as SansSerif, 12 and Plain.
	 */
	public static String SansSerif12Plain = "SansSerif 12 Plain";
	public static String Serif12Plain = "Serif 12 Plain";
	/**
	 * Unlike EquationsFontSize, this value contains a space, so the two do not share a prefix:
	 * "Equations Font" followed by "Size" is not "EquationsFontSize".
	 */
	public static String EquationsFont = "Equations Font";
	public static String EquationsFontSize = "EquationsFontSize";
	/**
	 * The field name starts with Graph but the value does not, and the value differs from
	 * AxisLabelFont below, which has no spaces, so the two fields hold distinct strings.
	 */
	public static String GraphAxisLabelFont = "Axis Label Font";
	public static String GraphAxisLabelFontSize = "Axis Label Font Size";
	public static String Flowchart = "Flowchart";
	public static String ShowTextBackground = "ShowTextBackground";
	public static String MaxTextToOwnerDistance = "MaxTextToOwnerDistance";
	public static String AllowTextLabelsOverIcons = "AllowTextLabelsOverIcons";
	public static String ArcStyle = "ArcStyle";
	public static String StraightLine = "StraightLine";
	public static String SinglePointBezierCurve = "SinglePointBezierCurve";
	public static String DoublePointBezierCurve = "DoublePointBezierCurve";
	public static String GridOnInitially = "GridOnInitially";
	public static String GridSpacing = "GridSpacing";
	public static String ShowDragAlerts = "ShowDragAlerts";
	public static String CustomIconsEnabled = "CustomIconsEnabled";
	public static String CustomIconsDir = "CustomIconsDir";
	public static String GlobalsAtTop = "GlobalsAtTop";
	public static String FlowchartWidth = "FlowchartWidth";
	public static String FlowchartHeight = "FlowchartHeight";
	public static String Table = "Table";
	public static String Precision = "Precision";
	public static String UseExponentialNotation = "UseExponentialNotation";
	public static String Graph = "Graph";
	public static String LargeIcons = "LargeIcons";
	public static String SmallIcons = "SmallIcons";
	public static String CustomIcons = "CustomIcons";
	public static String TableView = "TableView";
	public static String Legend = "Legend";
	public static String ColoredLines = "ColoredLines";
	public static String DataPoints = "DataPoints";
	public static String DataButtons = "DataButtons";
	public static String Parameters = "Parameters";
	public static String DashedLines = "DashedLines";
	public static String GridLines = "GridLines";
	public static String PlotImportedDataWithCircles = "PlotImportedDataWithCircles";
	public static String HandleWidth = "HandleWidth";
	public static String StickyReadout = "StickyReadout";
	public static String ConfirmBeforeClosing = "ConfirmBeforeClosing";
	public static String AxisLabelFont = "AxisLabelFont";
	public static String DockableToolbar = "DockableToolbar";
	public static String GrayBackground = "GrayBackground";
	public static String GraphColors = "GraphColors";
	public static String Background = "Background";
	public static String BackgroundOpaque = "BackgroundOpaque";
	public static String Foreground = "Foreground";
	public static String Border = "Border";
	public static String Grid = "Grid";
	public static String Plot = "Plot";
	public static String Note = "Note";
	public static String NoteBackground = "NoteBackground";
	public static String NoteBackgroundOpaque = "NoteBackgroundOpaque";
	public static String NoteBorder = "NoteBorder";
	public static String SplitMovableLegend = "SplitMovableLegend";
	public static String MovableLegend = "MovableLegend";
	public static String MovableLegendBackground = "MovableLegendBackground";
	public static String MovableLegendBorder = "MovableLegendBorder";
	public static String MovableParametersBackground = "MovableParametersBackground";
	public static String MovableParametersBorder = "MovableParametersBorder";
	public static String MovableNotesBackground = "MovableNotesBackground";
	public static String MovableNotesBorder = "MovableNotesBorder";
	/**
	 * A bare suffix: "Background" followed by this value gives "BackgroundOpaque", the same text
	 * as the BackgroundOpaque field.
	 */
	public static String Opaque = "Opaque";
	public static String ShowOriginalValues = "ShowOriginalValues";
	public static String ScriptsDir = "ScriptsDir";
	public static String Jython = "Jython";
	public static String RunJythonServerAtStartup = "RunJythonServerAtStartup";
	public static String JythonServerPort = "JythonServerPort";
	public static String Window = "Window";
	public static String DesktopColor = "DesktopColor";
	public static String Positions = "Positions";
	public static String Cascade = "Cascade";
	public static String Stored = "Stored";
	public static String Update = "Update";
	/**
	 * Like UnknownPref, ends with a colon and a space, and differs from Positions only by that
	 * suffix.
	 */
	public static String PositionsColon = "Positions: ";
	public static String File = "File";
	public static String InsertImageFileType = "InsertImageFileType";
	public static String InsertImageDir = "InsertImageDir";
	public static String ImportDatasetDir = "ImportDatasetDir";
	/**
	 * These values are lowercase extensions with no leading dot, so a file name such as "x.jpg"
	 * needs the dot added separately.
	 */
	public static String jpg = "jpg";
	public static String png = "png";
	public static String gif = "gif";
	public static String allFiles = "allFiles";
}
