/*
 * Supports a debug console built with SWT. It colours console lines by their prompt and appends
 * text to the shared console. It turns table edits and removals into "modi" and "remove" commands
 * sent through DebugUI, loads icons into cached SWT images, and saves text to a chosen file. State
 * comes from DebugUI's static widgets and tree data, plus this class's static removal id and image
 * cache. Each command sent is echoed through printCommandOut as a "User>" line, which
 * setCommandOutColor then highlights.
 */
package com.mediatek.pcui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.json.JSONException;
import org.json.JSONObject;

public class UiTools {
	/**
	 * Set by removeActorId to the id it last sent; being static, it is shared by every instance
	 * and keeps its old value when a removal finds no mId key.
	 */
	public static String removeIdNumber = null;
	/**
	 * Used only for msgCmd; all other DebugUI access here goes through its static members.
	 */
	DebugUI dui = new DebugUI();
	
	public String getRemoveIdNumber(){
		return removeIdNumber;
	}
	
	
	protected static final String[] keywords = { "User>", "Server>" }; 

	/**
	 * Fills event.styles for one console line; e.g. "User>ls" at lineOffset 100 gives a yellow
	 * range at 100 of length 5 and a white range at 105 of length 2.
	 */
	public void setCommandOutColor(Shell mShell,LineStyleEvent event){
		String line = event.lineText;
		int cursor = -1;  
        List<StyleRange> list = new LinkedList<StyleRange>();  
        // Each match gets two ranges: the prompt (colour 1 or 3) and the rest of the line after it
        // (colour 2 or 4).
        while((cursor = line.indexOf(keywords[0], cursor + 1)) >= 0){  
            list.add(getHighlightStyle(mShell,event.lineOffset + cursor, keywords[0].length(),1));  
            list.add(getHighlightStyle(mShell,event.lineOffset + cursor + keywords[0].length(), line.length() - cursor - keywords[0].length(),3));  
	        }  
	    // The first loop exits with cursor at -1, so this search starts again from index 0.
	    while((cursor = line.indexOf(keywords[1], cursor + 1)) >= 0){  
	        list.add(getHighlightStyle(mShell,event.lineOffset + cursor, keywords[1].length(),2));  
	        list.add(getHighlightStyle(mShell,event.lineOffset + cursor + keywords[1].length(), line.length() - cursor - keywords[1].length(),4));  
	        }  
	    event.styles = list.toArray(new StyleRange[list.size()]);   
	}
	
	/**
	 * A colorNum outside 1 to 4 leaves foreground unset, so the range keeps the widget's default
	 * colour.
	 */
	private StyleRange getHighlightStyle(Shell mShell,int startOffset, int length,int colorNum){
		StyleRange styleRange = new StyleRange();  
        styleRange.start = startOffset;  
        styleRange.length = length;  
        switch(colorNum){
        case 1:
        	styleRange.foreground = mShell.getDisplay().getSystemColor(SWT.COLOR_YELLOW);
        	break;
        case 2:
        	styleRange.foreground = mShell.getDisplay().getSystemColor(SWT.COLOR_RED);
        	break;
        case 3:
        	styleRange.foreground = mShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        	break; 
        case 4:
        	styleRange.foreground = mShell.getDisplay().getSystemColor(SWT.COLOR_GREEN);
        	break;
		}
		return styleRange;
	}
	
	public void printCommandOut(final String text){
		// asyncExec queues the update on the UI thread, so this may be called from a non-UI
		// thread; the text appears only after the event loop runs it.
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				DebugUI.styledCommamdOut.append(text);
				DebugUI.styledCommamdOut.redraw();
				DebugUI.styledCommamdOut.setTopIndex(Integer.MAX_VALUE);
			}
		});
		
	}
	
	/**
	 * Sends the value edited for the selected stage-table row and returns the object id used, or
	 * null when nothing is selected, the row is isNormalized or Mode, no value is given, no node
	 * matches or no id is found.
	 */
	public  String modifyProperties( Shell mShell) {
		String mIdnum = null;
		int selIndex = DebugUI.sStageTable.getSelectionIndex();
		if(selIndex != -1){
			String sendString = null;
		
			TableItem tableitem = DebugUI.sStageTable.getItem(selIndex);
			String text = tableitem.getText();
			if(text.equals("isNormalized") || text.equals("Mode"))
			{
				return null;
			}
			PropertiesDialog prs = new PropertiesDialog(mShell, SWT.NONE, tableitem);
			prs.open();
			
			String rValue = prs.getReplaceValue();
			if(rValue != null){
				String itemName = DebugUI.sTreeItemName;
				String itemParentName = DebugUI.sTreeParentItemName;
				String itemGParentName = DebugUI.sTreeGParentItemName;
				for(int x = 0; x < DebugUI.mUITreeNodeList.size(); x++){
					// The node is matched on the tree selection's own, parent and grandparent
					// names held in DebugUI, and only the first match is used.
					if( DebugUI.mUITreeNodeList.get(x).getSelfName().equals(itemName) && DebugUI.mUITreeNodeList.get(x).getParentName() == itemParentName && DebugUI.mUITreeNodeList.get(x).getGParentName() == itemGParentName){
						if(DebugUI.mUITreeNodeList.get(x).getIsObjectNode())
						{
							//get object id num via self object
							mIdnum = getObjectId(DebugUI.mUITreeNodeList.get(x).getSelfObject());
							if(mIdnum == null) //self object doesn't include ID, get id number from parents object
							{
								mIdnum = getObjectId(DebugUI.mUITreeNodeList.get(x).getParentsObject());
								if(mIdnum == null){//can not find any object ID!!!
									return null;
								}
								else{//Via parents object
									sendString = "modi "+mIdnum+" "+itemName+" "+parseArray(rValue);
									dui.msgCmd(DebugUI.sClientThread, sendString);
									}
								
							}else{//Via self object 
							// Here the property name is the row's first column, whereas the
							// parent-object branches send the tree item's name.
							sendString = "modi "+mIdnum+" "+tableitem.getText(0)+" "+parseArray(rValue);
							dui.msgCmd(DebugUI.sClientThread, sendString);
							}
						}else{ //get id number from parents object
								mIdnum = getObjectId(DebugUI.mUITreeNodeList.get(x).getParentsObject());
								if(mIdnum == null){
									return null;
								}else{
									sendString = "modi "+mIdnum+" "+itemName+" "+parseArray(rValue);
									dui.msgCmd(DebugUI.sClientThread, sendString);
								}
							}
						
						// sendString is non-null here, since every branch that reaches this line
						// has sent a command.
						String outString = "User>"+sendString+"\n";
						printCommandOut(outString);
					break;  //stop at the first matching tree node
					}
				}
			}
			return mIdnum;
		}else{
			return null;
		}
	}
	
	
	/**
	 * Returns the text between the first "[" and the next "]", e.g. "v[1,2]" gives "1,2" and "[]"
	 * gives ""; input without "[" comes back unchanged.
	 */
	public String  parseArray(String value){
		String[] array;
		array = value.split("\\[");
		if(array.length > 1){
			// The -1 limit keeps trailing empty strings, so "[]" yields ["", ""] and index 0
			// exists; without it the split would return an empty array.
			String[] insideAndRest = array[1].split("]", -1);
			value = insideAndRest[0];
		}
		return value;
	}
	
	/**
	 * One image a URL, made on first use and kept for the program's life, so that the icons set
	 * again on every tree build and button click share it.
	 */
	private static HashMap<URL, Image> sImages = new HashMap<URL, Image>();

	/**
	 * The first request for a URL converts it through Swing and makes an SWT image on the default
	 * display; later requests return that same image.
	 */
	public Image getImage(URL url){
		Image image = sImages.get(url);
		if(image == null){
			image = new Image(Display.getDefault(), setImageIconToImage(url));
			sImages.put(url, image);
		}
		return image;
	}

	public  ImageData setImageIconToImage(URL url){
		// ImageIcon finishes loading before returning; if loading fails its size is -1 and
		// creating the BufferedImage throws.
		ImageIcon icon = new ImageIcon(url);
		
		BufferedImage bufferedImage = getBufferedImage(icon);
		return getImageData(bufferedImage);
	   }
	
	private BufferedImage getBufferedImage(ImageIcon icon) {
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        ImageObserver observer = icon.getImageObserver();
        BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        Graphics gc = bufferedImage.createGraphics();
        gc.drawImage(icon.getImage(), 0, 0, observer);
        
        return bufferedImage;
    }
 	
	private ImageData getImageData(BufferedImage bufferedImage) {
        // The cast holds because a TYPE_INT_RGB buffer uses a DirectColorModel with 8-bit red,
        // green and blue masks and a 24-bit pixel size.
        DirectColorModel colorModel = (DirectColorModel) bufferedImage.getColorModel();
        PaletteData palette = new PaletteData(colorModel.getRedMask(), colorModel.getGreenMask(), colorModel.getBlueMask());
        ImageData data = new ImageData(bufferedImage.getWidth(), bufferedImage.getHeight(), 
                colorModel.getPixelSize(), palette);
        WritableRaster raster = bufferedImage.getRaster();
        int[] pixelArray = new int[3];
        for (int y = 0; y < data.height; y++) {
            	for (int x = 0; x < data.width; x++) {
                   	raster.getPixel(x, y, pixelArray);
                   	// Packs the three raster samples with the palette masks, e.g. (255, 128, 0)
                   	// becomes 0xFF8000.
                   	int pixel = palette.getPixel(new RGB(pixelArray[0], pixelArray[1], pixelArray[2]));
                   	data.setPixel(x, y, pixel);
            		}
        	}
        return data;
    }
	
	/* Opens a save dialog on the UI thread and writes cbValue to the chosen file.
	 * saveNum 0 saves JSON, 1 saves animation data.
	 * */
	public  void saveJSONData(final Shell mShell,String cbValue, int saveNum){
		// FileDialog must be created on the UI thread, so the whole save runs there later and the
		// caller does not wait for it.
		Display.getDefault().asyncExec(new Runnable(){
		public void run(){
				try{
			FileDialog fd = new FileDialog(mShell, SWT.SAVE); 
			if(saveNum == 0){
			fd.setText("Save 2 JSON");
			fd.setFileName("Save2Json.txt");
			}else if(saveNum == 1){
				fd.setText("Save 2 Animation");
				fd.setFileName("Save2Animation.txt");
			}
			fd.setFilterPath("C:/");
			String[] filterExt = { "*.txt", "*.doc" };
			fd.setFilterExtensions(filterExt);
			String selected = fd.open();
			System.out.println(selected);
			// selected is null when the user cancels, and then nothing is written.
			if(selected != null){
			File fout = new File(selected);
			FileOutputStream fileOutputStream = new FileOutputStream(fout);
			byte[] buffer = cbValue.getBytes();
			fileOutputStream.write(buffer, 0, buffer.length);
			fileOutputStream.close();
			}
				}catch (FileNotFoundException e1) {
					e1.printStackTrace();
					printCommandOut("Server> Save failed: " + e1.getMessage() + "\n");
				} catch (IOException e1) {
					e1.printStackTrace();
					printCommandOut("Server> Save failed: " + e1.getMessage() + "\n");
				}
				
			}
		});

	}
	
	
	/**
	 * Finds the mId key among the object's sub-keys, stores its value in removeIdNumber, sends
	 * "remove <id>" and echoes it; with no mId nothing is sent.
	 */
	public void removeActorId(JSONObject treeItemObject){
		JsonParser jsonPar = new JsonParser();
		List<String> jslistGetId = jsonPar.getSubKeyName(treeItemObject);
		String nodeIdname = null;
		
		for(int k = 0;k < treeItemObject.length(); k++ ){
			  nodeIdname = jslistGetId.get(k);
			  
			  if(nodeIdname.equals("mId")){
				  try {
					  if(removeIdNumber != null){
						  removeIdNumber = null;
					  }
					  removeIdNumber = treeItemObject.getJSONValue(nodeIdname);
					  dui.msgCmd(DebugUI.sClientThread,"remove "+ removeIdNumber );
					  String outString = "User> remove "+ removeIdNumber+"\n";
					  printCommandOut(outString);
				return;	
				} catch (JSONException e) {
				}
				 
			  }
		  }
	}
	
	/**
	 * Returns the value under the first mId key that JsonParser reports, or null if there is none;
	 * modifyProperties tries the node's own object first, then its parents' object.
	 */
	public String getObjectId(JSONObject jsonobject){
		String mIdName = null;
		String mIdNumber = null;
		JsonParser jsonPar = new JsonParser();
		List<String> jslistGetId = jsonPar.getSubKeyName(jsonobject);
		
		for(int j = 0;j < jsonobject.length(); j++ ){
			  mIdName = jslistGetId.get(j);
			  if(mIdName.equals("mId")){
				  try {
					mIdNumber = jsonobject.getJSONValue(mIdName);
					return mIdNumber;
				} catch (JSONException e) {
				}
				 
			  }
		  }
		return mIdNumber;
	}
	
	
}
