/*
 * Exposes remote endpoints for flow missive records: sending and path editing, storing, statistics
 * as records or as a rendered chart image, the distinct years on file, and send tags. Most
 * endpoints check the token and client IP, build a FlowMissiveOp through getFlowMissiveOp with the
 * new result object as its listener, and then hand over to a protected overload that takes the op.
 * Those overloads read the listener back as their result, so messages the op reports and the codes
 * set here end up in one object. Status codes follow one pattern: 0 for success, 419 for bad
 * arguments, 403 for a missing right, 417 for failure or no data, and 500 for a missing object or
 * command. Charts are drawn with JFreeChart into the host's private directory and returned as a
 * blob reference.
 */
package com.cybefen.remoting.flow;

import com.cybefen.flow.FlowMissiveOp;
import com.cybefen.flow.SendTag;
import com.cybefen.subject.SubjectOp;

import java.io.File;
import java.io.IOException;

import net.tekinfo.database.Condition;
import net.tekinfo.object.Command;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.Property;
import net.tekinfo.object.Statistic;
import net.tekinfo.object.TObject;
import net.tekinfo.object.ValueStructure;
import net.tekinfo.remoting.Blob;
import net.tekinfo.remoting.BlobResult;
import net.tekinfo.remoting.Field;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.remoting.Record;
import net.tekinfo.remoting.Result;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Remote facade over FlowMissiveOp that keeps no instance state; each call builds a fresh op from
 * the token, client IP and parameters, and the static fields are only constants.
 */
public class FlowMissiveRm extends ObjectRm {
	/**
	 * Routes inherited op lookups through getFlowMissiveOp, so overriding that one method changes
	 * the op used here and in getYears.
	 */
	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener){
		return getFlowMissiveOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Supplies the op for a related object type. Only a name that TObject.match pairs with
	 * "Subject" yields a SubjectOp; a null host, a null or empty name, or any other name gives
	 * null.
	 */
	protected ObjectOp getSupportObjectOp(Host host,  String objectName) {
		if(host == null || objectName == null || objectName.isEmpty())
			return null;
		ObjectOp attOp = null;
		if(TObject.match(objectName, "Subject")){
			attOp = new SubjectOp(host);
		}
		return attOp;
	}
	
	
	/**
	 * Factory hook used by every endpoint in this class; the listener passed in is the result
	 * object that later collects the op's messages.
	 */
	protected FlowMissiveOp getFlowMissiveOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener){
		return new FlowMissiveOp(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Loads the record for the "send" command through the inherited edit path; send and
	 * getSendRight pair the same command name for the write and the right check.
	 */
	public ObjectResult getSend(String tokenCode, String clientIp, StringHash parameters){
		return getEdit(tokenCode, clientIp, parameters, "send");
	}
	
	/**
	 * Saves edited data under the "send" command through the inherited setInfo, with no extra
	 * handler.
	 */
	public ObjectResult send(String tokenCode, String clientIp, StringHash parameters){
		return setInfo(tokenCode, clientIp, parameters, "send", null);
	}
	
	public Result getSendRight(String tokenCode, String clientIp, StringHash parameters){
		return getIdRight(tokenCode, clientIp, parameters, "send");
	}
	
	/**
	 * The three path methods mirror the three send methods, using the "path" command for read,
	 * write and right check.
	 */
	public ObjectResult getPath(String tokenCode, String clientIp, StringHash parameters){
		return getEdit(tokenCode, clientIp, parameters, "path");
	}
	
	public ObjectResult setPath(String tokenCode, String clientIp, StringHash parameters){
		return setInfo(tokenCode, clientIp, parameters, "path", null);
	}
	
	public Result getPathRight(String tokenCode, String clientIp, StringHash parameters){
		return getIdRight(tokenCode, clientIp, parameters, "path");
	}
	
	/**
	 * Stores under the "send" command, so the admin right checked is the one tied to sending.
	 */
	public Result store(String tokenCode, String clientIp, StringHash parameters){
		return store(tokenCode, clientIp, parameters, "send");
	}
	
	/**
	 * Request parameter keys that statisticChart reads from the StringHash; chart_type selects the
	 * renderer, and chart_width, chart_height and scale size the image.
	 */
	public static final String PARA_CHARTTYPE = "chart_type";
	public static final String PARA_CHART_XDIFF = "chart_xdiff";
	public static final String PARA_CHART_YDIFF = "chart_ydiff";
	public static final String PARA_CHART_WIDTH = "chart_width";
	public static final String PARA_CHART_HEIGHT = "chart_height";
	public static final String CHARTVALUE_PIE = "pie";
	public static final String CHARTVALUE_RING = "ring";
	public static final String CHARTVALUE_BAR = "bar";
	public static final String CHARTVALUE_LINE = "line";

	/**
	 * Numeric chart selectors compared with the parsed chart_type parameter; for example, a value
	 * parsed as 32 (0x20) picks the bar chart and 1 picks the pie.
	 */
	public static final int CHARTTYPE_PIE = 0x01;
	public static final int CHARTTYPE_RING = 0x10;
	public static final int CHARTTYPE_BAR = 0x20;
	public static final int CHARTTYPE_LINE = 0x40;

	public static final String PARA_ORIENTAL = "chart_oriental";
	public static final String CHARTORIENTAL_VERTICAL = "vertical";
	public static final String CHARTORIENTAL_HORIZONTAL = "horizontal";
	public static final int ORIENTAL_VERTICAL = 0x10;
	public static final int ORIENTAL_HORIZONTAL = 0x01;
	public static final String PARA_REPORTXML = "report_xml";
	public static final String PARA_TITLEHORIZONTIAL = "title_horizontal";
	public static final String PARA_TITLE = "title";
	public static final String PARA_TITLEFONTSIZE = "title_font_size";
	public static final String PARA_NORMALFONTSIZE = "normal_font_size";
	public static final String PARA_SCALE = "scale";	
	
	static final int HEADER_FONTSIZE = 20;
	static final int REPORT_FONTSIZE = 16;
	
	/**
	 * Validates the call, builds the op with this result as its listener, then delegates. A
	 * missing token, IP or command gives 419, and a null op gives 417.
	 */
	protected Result store(String tokenCode, String clientIp, StringHash parameters, String commandName){
		Result result = new Result();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || commandName == null || commandName.isEmpty()){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		// Passing result as the listener lets the inner store reuse this same object, so messages
		// written while the op is built stay in the returned result.
		FlowMissiveOp op = getFlowMissiveOp(tokenCode, clientIp, parameters, result);
		if(op != null){
			result = store(op, parameters, commandName);
		}else{
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}
	
	/**
	 * Runs a store for an op that is already built. A store needs non-null object info and admin
	 * right on the record's id; on success a store remark is set and the command is recorded.
	 */
	protected Result store(FlowMissiveOp flowMissiveOp, StringHash parameters, String commandName){
		Result result = null;
		if(commandName == null)
			commandName = "send";
		if(flowMissiveOp == null)
			return null;
		// The listener must be a Result for this cast to hold; when there is no listener, a new
		// Result is installed so later op messages go to it.
		if(flowMissiveOp.getListener() != null)
			result = (Result)flowMissiveOp.getListener();
		else{
			result = new Result();
			flowMissiveOp.setListener(result);
		}
		// Set before the object info and the id right are read below.
		flowMissiveOp.setCommand(commandName);
		StringHash objectInfo = flowMissiveOp.getObjectInfo();
		if(objectInfo != null){
			int right = flowMissiveOp.getIdRight();
			// Only admin right on this record allows a store; anything less gives 403 with the
			// host's pending foreground message and a localized no-right text.
			if(Right.IsCanAdmin(right)){
				boolean flag = flowMissiveOp.store();
				if(flag){
					// The remark is set before recordCommand so that the recorded command carries
					// the store message.
					flowMissiveOp.setRecordRemark(flowMissiveOp.getLocaleObjectString("message.store"));
					flowMissiveOp.recordCommand();
					result.setCode(0);
					result.appendln(flowMissiveOp.getLocaleObjectString("message.resultMessage.ok"));
				}else{
					result.setCode(417);
					result.appendln(flowMissiveOp.getHost().getForegroundMessage(true));
					result.appendln(flowMissiveOp.getLocaleObjectString("message.resultMessage.error.execute"));
				}
			}else{
				result.setCode(403);
				result.appendln(flowMissiveOp.getHost().getForegroundMessage(true));
				result.appendln(flowMissiveOp.getLocaleManager().getString("message.NoRight"));
			}
		}else{
			result.setCode(417);
			result.appendln(flowMissiveOp.getLocaleObjectString("message.error.infoNotFound"));
		}
		return result;
	}	
	
	public ObjectResult statisticList(String tokenCode, String clientIp, StringHash parameters){
		return statisticList(tokenCode, clientIp, parameters, "search");
	}
	
	/**
	 * Same guard and delegation pattern as store, defaulting to the "search" command.
	 */
	protected ObjectResult statisticList(String tokenCode, String clientIp, StringHash parameters, String commandName){
		ObjectResult result = new ObjectResult();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || commandName == null || commandName.isEmpty()){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		FlowMissiveOp op = getFlowMissiveOp(tokenCode, clientIp, parameters, result);
		if(op != null){
			result = statisticList(op, parameters, commandName);
		}else{
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}
	
	/**
	 * Builds one Record per statistic row: field 0 labels the group, and fields 1 to n carry each
	 * Statistic's name, display and total. List right on the command is needed; a null or empty
	 * statistic table gives 417.
	 */
	protected ObjectResult statisticList(FlowMissiveOp flowMissiveOp, StringHash parameters, String commandName){
		ObjectResult result = null;
		if(commandName == null)
			commandName = "search";
		if(flowMissiveOp == null)
			return null;
		if(flowMissiveOp.getListener() != null)
			result = (ObjectResult)flowMissiveOp.getListener();
		else{
			result = new ObjectResult();
			flowMissiveOp.setListener(result);
		}
		flowMissiveOp.setCommand(commandName);
		// Statistics need list right on the command, not the id right that store checks.
		int right = flowMissiveOp.getRight();
		if(Right.IsCanList(right)){
			Statistic[][] statistics = flowMissiveOp.getStatistic();
			if(statistics != null && statistics.length > 0){
				result.setCode(0);
				result.appendln(flowMissiveOp.getLocaleObjectString("message.resultMessage.ok"));
				ValueStructure[] groupValues = flowMissiveOp.getGroupValues();
				boolean isGroupTotal = flowMissiveOp.isGroupTotal();
				// Rows without statistics stay null in records, which keeps indexes aligned with
				// statistics and groupValues.
				Record[] records = new Record[statistics.length];
				for(int i = 0; i < statistics.length; i++){
					if(statistics[i] == null)
						continue;
					records[i] = new Record();
					// One extra slot holds the group label; for example, three statistics per row
					// give four fields.
					Field[] fields = new Field[statistics[i].length + 1];
					fields[0] = new Field();
					// A row past the last group value is treated as the total row when the op
					// reports group totals, and it gets the fixed value reportTotal; otherwise its
					// field 0 stays empty.
					if(i < groupValues.length){
						fields[0].setValue(groupValues[i].getValue());
						fields[0].setShow(groupValues[i].getName());
					}else if(isGroupTotal){
						fields[0].setValue("reportTotal");
						fields[0].setShow(flowMissiveOp.getLocaleObjectString("message.statistic.groupTotal"));
					}
					for(int j = 0; j < statistics[i].length; j++){
						if(statistics[i][j] == null)
							continue;
						fields[j + 1] = new Field();
						fields[j + 1].setName(statistics[i][j].getName());
						fields[j + 1].setDisplay(statistics[i][j].getDisplay());
						// The total serves as both value and shown text, with no formatting.
						fields[j + 1].setValue(statistics[i][j].getTotal());
						fields[j + 1].setShow(statistics[i][j].getTotal());
					}
					records[i].setFields(fields);
				}
				result.setRecords(records);
			}else{
				result.setCode(417);
				result.appendln(flowMissiveOp.getHost().getForegroundMessage(true));
				result.appendln(flowMissiveOp.getLocaleObjectString("message.resultMessage.error.execute"));
			}
		}else{
			result.setCode(403);
			result.appendln(flowMissiveOp.getHost().getForegroundMessage(true));
			result.appendln(flowMissiveOp.getLocaleManager().getString("message.NoRight"));
		}
		return result;
	}
	
	
	public BlobResult statisticChart(String tokenCode, String clientIp, StringHash parameters){
		return statisticChart(tokenCode, clientIp, parameters, "search");
	}
	
	/**
	 * Same guard and delegation pattern as the other endpoints, producing a BlobResult.
	 */
	protected BlobResult statisticChart(String tokenCode, String clientIp, StringHash parameters, String commandName){
		BlobResult result = new BlobResult();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || commandName == null || commandName.isEmpty()){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		FlowMissiveOp op = getFlowMissiveOp(tokenCode, clientIp, parameters, result);
		if(op != null){
			result = statisticChart(op, parameters, commandName);
		}else{
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;
	}
	
	/**
	 * Renders the statistics as an image. The chart type picks bar or line over a category
	 * dataset, or ring or pie over a pie dataset; the chart is written to a timestamped file in
	 * the host's private directory and returned as one Blob with the host's private path, the file
	 * name and the length.
	 */
	protected BlobResult statisticChart(FlowMissiveOp flowMissiveOp, StringHash parameters, String commandName){
		BlobResult result = null;
		if(commandName == null)
			commandName = "search";
		if(flowMissiveOp == null)
			return null;
		if(flowMissiveOp.getListener() != null)
			result = (BlobResult)flowMissiveOp.getListener();
		else{
			result = new BlobResult();
			flowMissiveOp.setListener(result);
		}
		// An absent parameter map is replaced by an empty one so the lookups below run on a map.
		if(parameters == null)
			parameters = new StringHash();
		flowMissiveOp.setCommand(commandName);
		int right = flowMissiveOp.getRight();
		if(Right.IsCanList(right)){
			Statistic[][] statistics = flowMissiveOp.getStatistic();
			if(statistics != null && statistics.length > 0){
				ValueStructure[] groupValues = flowMissiveOp.getGroupValues();
				ValueStructure[] reportValues = flowMissiveOp.getReportValues();
				JFreeChart chart = null;
				// A value that matches none of the four types leaves chart null; then no file or
				// blob is produced and the result code stays as it was before.
				int chartType = DataUtility.StringToInt(parameters.get(PARA_CHARTTYPE));
				if (chartType == CHARTTYPE_BAR){
					chart = createBarChart(flowMissiveOp, getDefaultCategoryDataset(groupValues, reportValues, statistics));
				}else if (chartType == CHARTTYPE_LINE){
					chart = createLineChart(flowMissiveOp, getDefaultCategoryDataset(groupValues, reportValues, statistics));
				}else if (chartType == CHARTTYPE_RING){
					chart = createRingChart(flowMissiveOp, getPieDataset(groupValues, reportValues, statistics));
				}else if (chartType == CHARTTYPE_PIE){
					chart = createPieChart(flowMissiveOp, getPieDataset(groupValues, reportValues, statistics));
				}
				if(chart != null){
					// A scale below 1 is raised to 1.
					int scale = DataUtility.StringToInt(parameters.get(PARA_SCALE));
					if (scale < 1)
						scale = 1;
					int width = DataUtility.StringToInt(parameters.get(PARA_CHART_WIDTH));
					if (width <= 0)
						width = 800;
					// Size is scaled, then trimmed by fixed margins: with the default sizes and
					// scale 2, width is 2*800-120 = 1480 and height is 2*600-90 = 1110.
					width = scale * width - 120;
					int height = DataUtility.StringToInt(parameters.get(PARA_CHART_HEIGHT));
					if (height <= 0)
						height = 600;
					height = scale * height - 90;
					// The host's clock in milliseconds makes the file name differ from request to
					// request.
					String filename = "chart" + flowMissiveOp.getHost().currentTimeMillis() + ".png";
					File file = new File(flowMissiveOp.getHost().getPrivateHostDir(), filename);
					try{
						ChartUtilities.saveChartAsJPEG(file, chart, width, height);// 输出
					}catch(IOException e){
						e.printStackTrace();
					}
					// Success is reported once a chart object exists.
					result.setCode(0);
					result.appendln(flowMissiveOp.getLocaleObjectString("message.resultMessage.ok"));
					Blob[] blobs = new Blob[1];
					blobs[0] = new Blob();
					blobs[0].setFileName(filename);
					String path = flowMissiveOp.getHost().getPrivateHostPath();
					blobs[0].setPath(path);
					// Length is read from the file after the write, so it reflects the saved
					// image.
					blobs[0].setLength(file.length());
					result.setBlobs(blobs);
				}
			}else{
				result.setCode(417);
				result.appendln(flowMissiveOp.getHost().getForegroundMessage(true));
				result.appendln(flowMissiveOp.getLocaleObjectString("message.statistic.none"));
			}
		}else{
			result.setCode(403);
			result.appendln(flowMissiveOp.getHost().getForegroundMessage(true));
			result.appendln(flowMissiveOp.getLocaleString("message.NoRight"));
		}
		return result;
	}
	
	/**
	 * Bar chart labels: the category axis shows the group property's localized name, and the value
	 * axis shows a localized count label when the statistic field is null or "default", otherwise
	 * the statistic property's localized name. Legend and tooltips are on and URLs are off.
	 */
	private JFreeChart createBarChart(FlowMissiveOp op, CategoryDataset dataset) {
		// 报表基本字符串
		String groupField = op.getGroupField();
		String statisticField = op.getStatisticField();
		PlotOrientation oriental = PlotOrientation.HORIZONTAL;
		oriental = PlotOrientation.VERTICAL;
		String statDisplay = null;
		if(statisticField == null || statisticField.equals("default")){
			statDisplay = op.getLocaleObjectString("message.statistic.count");
		}else{
			Property statProperty = op.getObject().getProperty(statisticField);
			if(statProperty != null)
				statDisplay = statProperty.getLocaleName(op.getLocaleManager());
		}
		String groupDisplay = null;
		Property groupProperty = op.getObject().getProperty(groupField);
		if(groupProperty != null)
			groupDisplay = groupProperty.getLocaleName(op.getLocaleManager());
		JFreeChart chart = ChartFactory.createBarChart(getStatisticTitle(op, groupField), groupDisplay, statDisplay, dataset, oriental, true, true, false);
		// 获得报表区域实例
		Plot plot = chart.getPlot();
		// 设置没有数据时的显示
		plot.setNoDataMessage(op.getLocaleObjectString("message.statistic.nodata"));
		return chart;
	}

	/**
	 * Same labels and flags as the bar chart, drawn as lines over the same category dataset.
	 */
	private JFreeChart createLineChart(FlowMissiveOp op, CategoryDataset dataset) {
		// 报表基本字符串
		String groupField = op.getGroupField();
		String statisticField = op.getStatisticField();
		PlotOrientation oriental = PlotOrientation.HORIZONTAL;
		oriental = PlotOrientation.VERTICAL;
		String statDisplay = null;
		if(statisticField == null || statisticField.equals("default")){
			statDisplay = op.getLocaleObjectString("message.statistic.count");
		}else{
			Property statProperty = op.getObject().getProperty(statisticField);
			if(statProperty != null)
				statDisplay = statProperty.getLocaleName(op.getLocaleManager());
		}
		String groupDisplay = null;
		Property groupProperty = op.getObject().getProperty(groupField);
		if(groupProperty != null)
			groupDisplay = groupProperty.getLocaleName(op.getLocaleManager());
		JFreeChart chart = ChartFactory.createLineChart(getStatisticTitle(op, groupField), groupDisplay, statDisplay, dataset, oriental, true, true, false);
		// 获得报表区域实例
		Plot plot = chart.getPlot();
		// 设置没有数据时的显示
		plot.setNoDataMessage(op.getLocaleObjectString("message.statistic.nodata"));
		return chart;
	}

	/**
	 * Ring form of the pie chart: section outlines are hidden, the shape may stretch to a
	 * non-circular form, and labels show key, value and percentage through the {0}: {1} ({2})
	 * pattern.
	 */
	private JFreeChart createRingChart(FlowMissiveOp op, PieDataset dataset) {
		// 报表基本字符串
		String groupField = op.getGroupField();
		JFreeChart chart = ChartFactory.createRingChart(getStatisticTitle(op, groupField), dataset, true, true, false);
		// 获得PiePlot报表区域实例
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setSectionOutlinesVisible(false);
		// 设置没有数据时的显示
		plot.setNoDataMessage(op.getLocaleObjectString("message.statistic.nodata"));
		// 设置饼状图是否是圆的
		plot.setCircular(false);
		// 设置item的样式
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}: {1} ({2})"));
		// In JFreeChart, the label gap is a fraction of the plot width.
		plot.setLabelGap(0.02);// 查询图离饼图的距离
		return chart;
	}

	/**
	 * Plain pie chart with the same plot settings as the ring chart.
	 */
	private JFreeChart createPieChart(FlowMissiveOp op, PieDataset dataset) {
		// 报表基本字符串
		String groupField = op.getGroupField();
		JFreeChart chart = ChartFactory.createPieChart(getStatisticTitle(op, groupField), dataset, true, // legend
                // ?
                // Include
                // a
                // legend
                // for
                // the
                // series
                true, // toolTips ? Tooltips for category/value/percentage
                false
                // urls ? Generate URLs for HTML image maps
                );
		
		// 获得PiePlot报表区域实例
		PiePlot plot = (PiePlot) chart.getPlot();
		plot.setSectionOutlinesVisible(false);
		// 设置没有数据时的显示
		plot.setNoDataMessage(op.getLocaleObjectString("message.statistic.nodata"));
		// 设置饼状图是否是圆的
		plot.setCircular(false);
		// 设置item的样式
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}: {1} ({2})"));
		plot.setLabelGap(0.02);// 查询图离饼图的距离
		return chart;
	}

	/**
	 * The title is the localized "by" text, then the group property's localized name, then the
	 * localized statistic and object name texts, joined with no separators; without a matching
	 * group property only the last two parts remain.
	 */
	private String getStatisticTitle(FlowMissiveOp op, String groupbyField) {
		StringBuffer sb = new StringBuffer();
		Property property = op.getObject().getProperty(groupbyField);
		if(property != null){
			sb.append(op.getLocaleObjectString("message.by"));
			sb.append(property.getLocaleName(op.getLocaleManager()));
		}
		sb.append(op.getLocaleObjectString("message.statistic"));
		sb.append(op.getLocaleObjectString("name"));
		return sb.toString();
	}
	
	
	/**
	 * Each group row i becomes a series named by its group value, and each Statistic becomes a
	 * column keyed by its display text and valued by its total as a Number. Rows beyond
	 * groupbyValues, such as a trailing total row, are skipped. Returns null when stats or the
	 * group values are empty.
	 */
	private DefaultCategoryDataset getDefaultCategoryDataset(ValueStructure[] groupbyValues, ValueStructure[] reportValues, Statistic[][] stats) {
		DefaultCategoryDataset dataset = null;
		if(stats == null || stats.length <= 0 || groupbyValues == null || groupbyValues.length <= 0)
			return dataset;
		dataset = new DefaultCategoryDataset();
		for(int i = 0; i < stats.length; i++){
			if(stats[i] == null || stats[i].length <= 0|| i >= groupbyValues.length || groupbyValues[i] == null)
				continue;
			int length = stats[i].length;
			for(int j = 0; j < length; j++){
				if(stats[i][j] == null)
					continue;
				Number number = DataUtility.StringToNumber(stats[i][j].getTotal(), null);
				String row = groupbyValues[i].getName();
				String col = stats[i][j].getDisplay();
				// DefaultCategoryDataset keys a cell by both row and column, so a repeated pair
				// overwrites the earlier value.
				dataset.addValue(number, row, col);
			}
		}
		return dataset;
	}

	/**
	 * One slice per group, valued by the total of the row's last Statistic; for example, a row
	 * with statistics a, b and c contributes c's total. Rows with a null first or last cell, or
	 * rows beyond groupbyValues, are dropped.
	 */
	private DefaultPieDataset getPieDataset(ValueStructure[] groupbyValues, ValueStructure[] reportValues, Statistic[][] stats) {
		DefaultPieDataset dataset = null;
		if(stats == null || stats.length <= 0)
			return dataset;
		dataset = new DefaultPieDataset();
		for(int i = 0; i < stats.length; i++){
			if(stats[i] == null || stats[i].length <= 0 || stats[i][0] == null || stats[i][stats[i].length - 1] == null || groupbyValues == null || i >= groupbyValues.length || groupbyValues[i] == null)
				continue;
			// Slices are keyed by group name, and DefaultPieDataset replaces an earlier slice that
			// has the same name.
			dataset.setValue(groupbyValues[i].getName(), DataUtility.StringToNumber(stats[i][stats[i].length - 1].getTotal(), null));
		}
		return dataset;
	}
	
	public ObjectResult getYears(String tokenCode, String clientIp){
		return getYears(tokenCode, clientIp, "list");
	}
	
	/**
	 * Lists the distinct missive years under the given command, using a fresh empty parameter map
	 * and needing list right. It returns one record per row with the row count in value; 500 means
	 * the object or command was not found, and a null op returns the result with no code set here.
	 */
	protected ObjectResult getYears(String tokenCode, String clientIp, String commandName){
		ObjectResult result = new ObjectResult();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || commandName == null || commandName.isEmpty()){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		StringHash parameters = new StringHash();
		ObjectOp op = getObjectOp(tokenCode, clientIp, parameters, result);
		if(op != null){
			result.setObjectName(op.getObjectName());
			TObject tobject = op.getObject();
			if(tobject != null){
				Command command = op.getCommand(commandName);
				if(command != null){				
					op.setCommand(command);
					int right = op.getRight();
					result.setRight(right);
					if(Right.IsCanList(right)){
						result.setCode(0);
						// Selects only DISTINCT missive_year, sorted descending, so each row holds
						// one year and the newest comes first.
						Condition condition = new Condition();
						condition.setSelect("DISTINCT missive_year");
						condition.setOrder("missive_year");
						condition.setDesc(true);

						int total = 0;
						// The host returns each row as a StringHash; a null row leaves its record
						// slot null.
						Object[] obs = op.getHost().search(op.getObject(), condition);
						if(obs != null){
							total = obs.length;
							Record[] records = new Record[total];
							for(int i = 0; i < total; i++){
								StringHash info = (StringHash)obs[i];
								if(info == null)
									continue;
								long id = DataUtility.StringToLong(info.get(tobject.getIdentity()));
								records[i] = new Record();
								Field[] fields = op.getFields(op.getObject(), info, op.getItemUnits(), false);
								records[i].setFields(fields);
								records[i].setId(id);
								records[i].setName(info.get(tobject.getNameIdentity()));
							}
							result.setRecords(records);
						}
						// Value is the row count, or 0 when the search returns null.
						result.setValue(total);
					}else{
						result.setCode(403);
						result.appendln(op.getHost().getForegroundMessage(true));
						result.appendln(op.getLocaleManager().getString("message.NoRight"));
					}
				}else{
					result.setCode(500);
					result.appendln(op.getHost().getForegroundMessage(true));
					result.append(op.getLocaleObjectString("message.error.commandNotFound"));
				}
			}else{
				result.setCode(500);
				result.appendln(op.getHost().getForegroundMessage(true));
				result.append(op.getLocaleObjectString("message.error.objectNotFound"));
			}
		}
		return result;
	}
	
	/**
	 * Returns the op's send tags as text: each tag goes through SendTagToString, one per line with
	 * CRLF endings, and null strings are skipped. With no tags the code is still 0 and no value is
	 * set.
	 */
	public Result getSendTags(String tokenCode, String clientIp){
		Result result = new Result();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty()){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		// No parameters are needed, so the op is built with a null map.
		FlowMissiveOp op = getFlowMissiveOp(tokenCode, clientIp, null, result);
		if(op != null){
			result.setCode(0);
			result.appendln(op.getLocaleObjectString("message.resultMessage.ok"));
			SendTag[] sendTags = op.getSendTags();
			if(sendTags != null && sendTags.length > 0){
				StringBuilder sb = new StringBuilder();
				for(SendTag st : sendTags){
					String string = FlowMissiveOp.SendTagToString(st);
					if(string != null)
						sb.append(string).append("\r\n");
				}
				result.setValue(sb.toString());
			}
		}else{
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;	
	}
	
	/**
	 * Only a user the host judges to be a normal user may change send tags. The parameters are
	 * handed whole to setSendTagUser, and a false result from it gives 417 with an edit-failure
	 * text.
	 */
	public Result setSendTag(String tokenCode, String clientIp, StringHash parameters){
		Result result = new Result();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || parameters == null){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		FlowMissiveOp op = getFlowMissiveOp(tokenCode, clientIp, parameters, result);
		if(op != null){
			User user = op.getUser();
			if(user == null || !user.isNormalUser(op.getHost())){//非正则用户无权操作
				result.setCode(403);
				result.appendln(op.getHost().getForegroundMessage(true));
				result.appendln(op.getLocaleManager().getString("message.NoRight"));
			}else{
				boolean flag = op.setSendTagUser(parameters);
				if(flag){
					result.setCode(0);
					result.appendln(op.getLocaleObjectString("message.resultMessage.ok"));
				}else{
					result.setCode(417);
					result.append(op.getLocaleObjectString("message.edit.failure"));
				}
			}
		}else{
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;	
	}
	
	/**
	 * Mirror of setSendTag that removes the tag through removeSendTagUser, with the same user
	 * check and codes.
	 */
	public Result removeSendTag(String tokenCode, String clientIp, StringHash parameters){
		Result result = new Result();
		if(tokenCode == null || tokenCode.isEmpty() || clientIp == null || clientIp.isEmpty() || parameters == null){
			result.setCode(419);
			result.appendln("419 - Parameters error!");
			return result;
		}
		FlowMissiveOp op = getFlowMissiveOp(tokenCode, clientIp, parameters, result);
		if(op != null){
			User user = op.getUser();
			if(user == null || !user.isNormalUser(op.getHost())){//非正则用户无权操作
				result.setCode(403);
				result.appendln(op.getHost().getForegroundMessage(true));
				result.appendln(op.getLocaleManager().getString("message.NoRight"));
			}else{
				boolean flag = op.removeSendTagUser(parameters);
				if(flag){
					result.setCode(0);
					result.appendln(op.getLocaleObjectString("message.resultMessage.ok"));
				}else{
					result.setCode(417);
					result.append(op.getLocaleObjectString("message.edit.failure"));
				}
			}
		}else{
			result.setCode(417);
			result.appendln("417 - Fatal Error!");
		}
		return result;	
	} 
	
}
