/*
 * Runs the PC side of a debug connection over one non-blocking socket channel to localhost. The
 * constructor starts the connect, and run's selector loop completes it, sends a sync frame with
 * the user name, then turns each decoded incoming frame into a PCEventType pushed to DebugUI. In
 * the other direction, sendmsg checks a typed command line with verifiCommand, shows an SWT error
 * box on bad input, and maps the accepted words to a message type, type item and optional text
 * written through mFireMsg. mClientWhile is shared by both paths: clearing it ends the loop and
 * makes writes no-ops, while reConnect sets it again.
 */
package com.mediatek.ngin3d.debugtools.pc.clientagent;

import com.mediatek.ngin3d.debugtools.messagepackage.NDBMessage;
import com.mediatek.pcui.DebugUI;
import com.mediatek.pcui.Main;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SocketThread extends Thread {
    /**
     * One read per readable event takes at most this many bytes, so longer input reaches the
     * decoder over several events.
     */
    private static final int CHANNEL_BUFFER_SIZE = 4096;
    /**
     * select waits at most this many milliseconds, so run rechecks mClientWhile at least that
     * often even when no key is ready.
     */
    private static final int SOCKET_TIMEOUT = 1000;
    
    private Selector mSelector;
    private SocketChannel mChannel;
    /**
     * Volatile so a clear made on another thread stops run; closeSocket clears it, reConnect sets
     * it, and both writeBufferToSend forms send nothing while it is false.
     */
    public volatile boolean mClientWhile = true;
    private String mUserName;
    /**
     * Encodes every outgoing frame, from the connect handler and from both writeBufferToSend
     * forms.
     */
    private NDBMessage mFireMsg = new NDBMessage();
    /**
     * Reused for each incoming frame: every msgDecode overwrites it, so each frame is handled
     * before the next decode.
     */
    private NDBMessage mReceMsg = new NDBMessage();
    /**
     * The bytes read after the last whole frame, which the next read completes.
     */
    private byte[] mRest = new byte[0];
    /**
     * Set by run for each selected key before it is handled; doClinetSocketEvent takes its channel
     * from this field.
     */
    private SelectionKey mKey;
    /**
     * Key from the OP_CONNECT registration; registering the channel again for OP_READ updates this
     * same key, so writes take their channel from it.
     */
    private SelectionKey mClientKey;

    public SocketThread(String userName){
    	try {
            // Pushed before any I/O, so the UI sees the initial state even when opening the
            // channel fails.
            PCEventType event = new PCEventType(PCEventType.INITIAL_STATE, ""); 
            DebugUI.pushEvent(event);
            
    		mSelector = Selector.open();
    		mChannel = SocketChannel.open();
    		mChannel.configureBlocking(false);
    		// Registered before connect is called, so the selector reports the pending
    		// non-blocking connect, which doClinetSocketEvent then finishes.
    		mClientKey = mChannel.register(mSelector, SelectionKey.OP_CONNECT);
			mChannel.connect(new InetSocketAddress("localhost", 12580));
    		mUserName = userName;
    	} catch (IOException e) {
			e.printStackTrace();
			// As when a connect is refused later: the UI starts over.
			reConnect();
		}
    }

    @Override
    public void run() {
    	try {
    		// Ends once mClientWhile is false; a closed selector or a cancelled key ends it
    		// through the catches below, which still reach closeSocket.
    		while (mClientWhile) {
    			if (mSelector.select(SOCKET_TIMEOUT) > 0) {
    				final Iterator<SelectionKey> it = mSelector.selectedKeys().iterator();
    				while (it.hasNext()) {
    					mKey = it.next();
						if (mKey.isConnectable()) doClinetSocketEvent(mKey);
						else if (mKey.isReadable()) doClientReadEvent(mKey);
    					// Selected keys stay in the set until removed, and a key left there would
    					// be handled again after the next select.
    					it.remove(); // don't forget remove.
    				}
    			}
    		}
		} catch (CancelledKeyException e) {
		} catch (ClosedSelectorException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Reached however the loop ends, unless an exception not named in the catches escapes, so
        // the channel and selector are closed and SEND_WAIT is pushed.
        closeSocket();
        System.out.println("stop NIO thread");
    }

    private void doClinetSocketEvent(SelectionKey mkey) throws IOException {// connect

        mChannel = (SocketChannel) mKey.channel();// for get the client
        try{
            // Throws ConnectException when the connection is refused; the handlers below then keep
            // the loop running and push RESTART through reConnect.
            mChannel.finishConnect();
            // Switches the existing key's interest from connect to read; the same SelectionKey
            // stays in mClientKey.
            mChannel.register(mSelector, SelectionKey.OP_READ);
            // send the sync request together with the user name
            mChannel.write(ByteBuffer.wrap(mFireMsg.msgEncode((byte) 1, (byte) 17, mUserName.getBytes())));
        } catch(ConnectException connectExcep){
            reConnect();
        } catch(ClosedChannelException clostExcep){
            reConnect();
        } catch(NotYetConnectedException connectExcep){
            reConnect();
        }     
    }

	/**
	 * Worked example: with 3 bytes kept in mRest and 10 bytes read, data holds 13 bytes; if the
	 * first frame has 4 data bytes it takes 6 + 4 = 10 of them, and the last 3 become mRest for
	 * the next event.
	 */
	private void doClientReadEvent(SelectionKey mkey) throws IOException {
        // Each event does a single read of at most 4096 bytes. It may hold several frames, and
        // its last frame may end in a later read.
        ByteBuffer buffer = ByteBuffer.allocate(CHANNEL_BUFFER_SIZE);
        mChannel = (SocketChannel) mkey.channel();// for get the client
        int mRead = 0; // the length of received message
        
        try {
            // An IOException leaves mRead at 0, which the last branch handles like an empty read
            // by closing the channel.
            mRead = mChannel.read(buffer);
        } catch (IOException e) { 
        }
        
        if (mRead > 0) {
            buffer.flip();
            // message decode: the bytes kept from the earlier reads come first, each whole frame
            // (its 6-byte header and its data) is handled, and the rest is kept.
            byte[] data = Arrays.copyOf(mRest, mRest.length + mRead);
            // Appends the new bytes after the kept ones; flip set the position to 0 and the limit
            // to mRead.
            buffer.get(data, mRest.length, mRead);
            while (mReceMsg.msgDecode(data)) {
                // Drops the frame just decoded, sized as its 6 header bytes plus the data
                // msgDecode stored; the loop stops when msgDecode returns false, and what is left
                // is kept.
                data = Arrays.copyOfRange(data, 6 + mReceMsg.getMsgByteData().length, data.length);
                handelReceiveEvent(mReceMsg);
            }
            mRest = data;
    
        } else if (mRead == -1) { // peer closed the connection
        	// Closing the channel cancels its key, but mClientWhile stays true, so run keeps
        	// selecting while the UI gets RESTART.
        	mChannel.close();
            PCEventType event = new PCEventType(PCEventType.RESTART, ""); 
            DebugUI.pushEvent(event);
            return;
        }  else {  // nothing read or the read failed
        	mChannel.close();
            PCEventType event = new PCEventType(PCEventType.RESTART, ""); 
            DebugUI.pushEvent(event);
        }
        
        buffer.clear();
    }

    /**
     * Maps the message type and type item of a decoded frame to a PCEventType and pushes it: type
     * 1 item 70 gives CONNECT, type 3 carries command results, and type 6 item 69 closes the
     * socket; pairs not listed push nothing.
     */
    private void handelReceiveEvent(NDBMessage mMessage) {
    	switch (mMessage.getMessageType()) {
	    	case 1:
                {
                    if( mMessage.getTypeItem() == 70)
                    {
                        PCEventType event = new PCEventType(PCEventType.CONNECT, ""); 
                        DebugUI.pushEvent(event); 
                    }
                } 
                break;
            case 3:
                {  
                   if(mMessage.getTypeItem() == 66) {
                       // Item 66 passes the raw bytes while item 65 passes the text, both as
                       // RESPONSE_OK.
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_OK, mMessage.getMsgByteData()); 
                       DebugUI.pushEvent(event); 
                   }
                   else if( mMessage.getTypeItem() == 65)
                   {
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_OK, mMessage.getMsgData()); 
                       DebugUI.pushEvent(event); 
                   }
                   else if( mMessage.getTypeItem() == 71)
                   {
                       PCEventType event = new PCEventType(PCEventType.MODIFY_OK, mMessage.getMsgData()); 
                       DebugUI.pushEvent(event); 
                   }
                   else if( mMessage.getTypeItem() == 67)
                   {
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_FAIL, mMessage.getMsgData()); 
                       DebugUI.pushEvent(event); 
                   }
                   else if( mMessage.getTypeItem() == 72)
                   {
                       PCEventType event = new PCEventType(PCEventType.MODIFY_FAIL, mMessage.getMsgData()); 
                       DebugUI.pushEvent(event); 
                   }
                   else if( mMessage.getTypeItem() == 73)
                   {
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_GET_PERF_OK, mMessage.getMsgData()); 
                       DebugUI.pushEvent(event); 
                   }
                   else if(mMessage.getTypeItem() == 88)
                   {
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_ANIMATION_DUMP_OK, mMessage.getMsgByteData()); 
                       DebugUI.pushEvent(event);
                   }
                   else if(mMessage.getTypeItem() == 89)
                   {
                       // The dump failure carries the fixed text "error" instead of the frame's
                       // data.
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_ANIMATION_DUMP_FAIL, "error"); 
                       DebugUI.pushEvent(event);
                   }
                   else if(mMessage.getTypeItem() == 84)
                   {
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_GET_FRAME_INTERVAL_OK, mMessage.getMsgByteData()); 
                       DebugUI.pushEvent(event);
                   }
                   else if(mMessage.getTypeItem() == 80)
                   {
                       
                   }
                   else if(mMessage.getTypeItem() == 85)
                   {
                       
                   }
                   else if(mMessage.getTypeItem() == 86)
                   {
                       PCEventType event = new PCEventType(PCEventType.RESPONSE_REMOVE_OK, mMessage.getMsgData()); 
                       DebugUI.pushEvent(event); 
                   }
                } 
                break;
            case 6:
                {
                    if( mMessage.getTypeItem() == 69)
                    {
                        // Clears mClientWhile before RESTART is pushed, so run's loop then ends
                        // and its own closeSocket call pushes SEND_WAIT again.
                        closeSocket();
                        PCEventType event = new PCEventType(PCEventType.RESTART, ""); 
                        DebugUI.pushEvent(event);
                    }
                } 
                break;
		}
    	
     }
    
    /**
     * asyncExec runs the box on the SWT display thread, whatever thread calls this; mShell is read
     * when the box is built, so setShell must come first.
     */
    private void showErrorBox(final String param, final String res){
    	Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
             	 int style = SWT.APPLICATION_MODAL | SWT.YES;
                 MessageBox message  = new MessageBox(mShell, style);
                 message.setText("command ERROR!!");
                 message.setMessage("[error]input param: " + param + "\n\n reason: " + res);
                 message.open();
            }
            
        });
    }
    
    /**
     * Returns 1 when the value is valid and 0 for an unknown item. It returns -1 after showing an
     * error box. Values are comma lists: color takes four integers from 0 to 255, e.g.
     * "255,0,0,128". rotation, scale, anchor and position take three numbers, e.g.
     * "0,90.5,0".
     */
    private int verifiModifyParam(String item, String param){
    	
    	
    	// The value is split on commas only; spaces around each part are trimmed below.
    	String[] paramStr = param.split(",");
    	// Any name is accepted without checks.
    	if("name".equals(item)){
    		
    		return 1;
    	} else if("visible".equals(item)){
			// Only the first comma part is checked for visible; further parts are ignored.
			if(!"0".equals(paramStr[0].trim()) && !"1".equals(paramStr[0].trim()) &&
	    			!"true".equals(paramStr[0].trim()) && !"false".equals(paramStr[0].trim()) 
	    			)
			{
				showErrorBox(paramStr[0].trim(), "PARAMETER ERROR!");
				return -1;
			} else return 1;
		    		
		} else if("color".equals(item)){
			// Exactly four parts are required, e.g. "255,0,0" fails as incomplete and
			// "255,0,300,0" fails on 300 with the range message.
			if(paramStr.length == 4){
    			for(int i = 0; i < paramStr.length; i++){    				
    				if(!"pass".equals(CommandVerification.isIntegerRangeOK_0to255(paramStr[i].trim()))){ 
    					showErrorBox(param, CommandVerification.isIntegerRangeOK_0to255(paramStr[i].trim()));
    					return -1;
    				}
    			}
    			return 1;
    		} else {
    			showErrorBox(param, "Incomplete Values");
    			return -1;
    		}		  	
		}  else if("rotation".equals(item) || "scale".equals(item) || "anchor".equals(item) || "position".equals(item)){
			if(paramStr.length == 3){
    			for(int i = 0; i < paramStr.length; i++){    				
    				// Float.parseFloat also accepts forms such as "1e3" or "NaN", not only plain
    				// decimals.
    				if(!"pass".equals(CommandVerification.isIntegerOrFloat(paramStr[i].trim()))){ 
    					showErrorBox(param, CommandVerification.isIntegerOrFloat(paramStr[i].trim()));
    					return -1;
    				}
    			}
    			return 1;
    		} else {
    			showErrorBox(param, "Incomplete Values");
        		return -1;
    		}  	
		}  
    	
    	return 0;
    }
    
    /**
     * Returns 1 for a checked form that passed, -1 after an error box or for an unknown modi item,
     * and 0 for any line it does not check. E.g. "get 5" gives 1, "get x" shows a box and gives
     * -1, and "bye" gives 0.
     */
    private int verifiCommand(String readline){
    	// Splits on single spaces, so two spaces in a row give an empty word and change the word
    	// count.
    	String[] cmdStr = readline.split(" ");
		if(cmdStr.length >= 2){
			
			// These five verbs require an integer argument only in their two-word form; with
			// another word count they are not checked here.
			if(("get".equals(cmdStr[0]) || "tick".equals(cmdStr[0]) || 
			   "set".equals(cmdStr[0]) || "search".equals(cmdStr[0]) || "remove".equals(cmdStr[0])) && cmdStr.length == 2){
				String  response = CommandVerification.isInteger(cmdStr[1].trim());
				
				if("pass".equals(response)){
					return 1;
				} else{
					showErrorBox(cmdStr[1],response);
					return -1;
				}
				
			} else if("get".equals(cmdStr[0]) && "animation".equals(cmdStr[1]) && cmdStr.length == 3){
				String  response = CommandVerification.isInteger(cmdStr[2].trim());
				
				if("pass".equals(response)){
					return 1;
				} else{
					showErrorBox(cmdStr[2],response);
					return -1;
				}
				
			}
			
			else if( "modi".equals(cmdStr[0]) && cmdStr.length == 4 ){
			
			   // An unknown item makes verifiModifyParam return 0, which is rejected here too,
			   // with no error box.
			   if(verifiModifyParam(cmdStr[2], cmdStr[3]) == 1 )return 1;
			   else return -1;	 
			   
			} else if(	"modi".equals(cmdStr[0]) && cmdStr.length > 4){				
			   
			   // A value containing spaces, such as "modi 5 position 1, 2, 3", splits into more
			   // than four words and is rejected here.
			   showErrorBox(readline, "FORMAT ERROR!");
			   return -1;
			}
		}
		
		// Lines of one word, and forms not matched above such as modi with three words or fewer,
		// are left unchecked.
		return 0;
    }
    
    /**
     * Parent shell for error boxes; null until setShell is called.
     */
    private Shell mShell;   
    
    public void setShell(Shell shell){
    	mShell = shell;
    }
    
    // arguments of writeBufferToSend: message type, type item, optional data
    public void sendmsg(String readline) {
    	
    	// Only -1 stops the send; lines that verifiCommand does not check go on to the dispatch
    	// below.
    	if(verifiCommand(readline) == -1) return;
    	
    	final String[] cmdStr = readline.split(" ");
       
        // Branches are tried in order; the one- and two-word get forms come first, so the later
        // test of cmdStr[1] for get only sees lines with at least three words.
        if (cmdStr[0].equals("sync")) {
            writeBufferToSend((byte) 1, (byte) 17);
        } else if (cmdStr[0].equals("get") && cmdStr.length == 1) {
            writeBufferToSend((byte) 2, (byte) 33);
        } else if (cmdStr[0].equals("get") && cmdStr.length == 2) {
            writeBufferToSend((byte) 2, (byte) 34, cmdStr[1]);
        } else if ( cmdStr[0].equals("modi") && cmdStr.length == 4) {
        	
        	// For item visible, a value of 1 or true, or 0 or false, is rewritten into value true or
        	// false. Any other line is sent exactly as typed.
        	if("visible".equals(cmdStr[2]) && ("1".equals(cmdStr[3].trim()) || "true".equals(cmdStr[3].trim()))){
        		readline = "modi "+ cmdStr[1] + " " + "visible"+ " " + "true";
        	} else if("visible".equals(cmdStr[2]) && ("0".equals(cmdStr[3].trim()) || "false".equals(cmdStr[3].trim()))){
        		readline = "modi "+ cmdStr[1] + " " + "visible"+ " " + "false";
        	} 
        	
            // The whole command line, possibly rewritten, is the frame's data.
            writeBufferToSend((byte) 5, (byte) 113, readline);
        } else if (cmdStr[0].equals("bye") && cmdStr.length == 1) {
            writeBufferToSend((byte) 6, (byte) 114);   
        }
        
        else if (readline.equals("pause ngin")) {
            // Matched against the whole line, so only these exact words with a single space match.
            writeBufferToSend((byte) 4, (byte) 97);
        } else if (readline.equals("resume ngin")) {
            writeBufferToSend((byte) 4, (byte) 98);
        } else if (cmdStr[0].equals("tick") && cmdStr.length == 1) {
            // A bare tick sends 1000 as its argument.
            writeBufferToSend((byte) 4, (byte) 99, "1000");
        } else if (cmdStr[0].equals("tick") && cmdStr.length > 1) {
            // Only the two-word form was checked as an integer; with more words the second word is
            // sent as it stands.
            writeBufferToSend((byte) 4, (byte) 99, cmdStr[1]);
        } else if ((cmdStr[0].equals("get") && cmdStr[1].equals("animation")) 
            && cmdStr.length == 3) {
            writeBufferToSend((byte) 2, (byte) 51, cmdStr[2]);
        } else if (cmdStr.length == 3 && (cmdStr[0].equals("start") && cmdStr[1].equals("perf"))) {
            // A third word other than the four listed sends nothing.
            if (cmdStr[2].equals("all")) {
                writeBufferToSend((byte) 2, (byte) 35);
            } else if (cmdStr[2].equals("cpu")) {
                writeBufferToSend((byte) 2, (byte) 36);
            } else if (cmdStr[2].equals("fps")) {
                writeBufferToSend((byte) 2, (byte) 37);
            } else if (cmdStr[2].equals("mem")) {
                writeBufferToSend((byte) 2, (byte) 38);
            }
        } else if (cmdStr.length == 3 && (cmdStr[0].equals("stop") && cmdStr[1].equals("perf"))) {
            if (cmdStr[2].equals("all")) {
                writeBufferToSend((byte) 2, (byte) 39);
            } else if (cmdStr[2].equals("cpu")) {
                writeBufferToSend((byte) 2, (byte) 40);
            } else if (cmdStr[2].equals("fps")) {
                writeBufferToSend((byte) 2, (byte) 41);
            } else if (cmdStr[2].equals("mem")) {
                writeBufferToSend((byte) 2, (byte) 48);
            }
        } else if ((cmdStr[0].equals("start")) && cmdStr.length == 2) {
            if (cmdStr[1].equals("frame")) {
                writeBufferToSend((byte) 2, (byte) 49);
            }
        } else if ((cmdStr[0].equals("stop")) && cmdStr.length == 2) {
            if (cmdStr[1].equals("frame")) {
                writeBufferToSend((byte) 2, (byte) 50);
            }
        } else if ((cmdStr[0].equals("search")) && cmdStr.length == 2) {
        	
        } else if ((cmdStr[0].equals("remove")) && cmdStr.length == 2) {
            writeBufferToSend((byte) 4, (byte) 100, cmdStr[1]);
            
        }else if ((cmdStr[0].equals("set")) && cmdStr.length == 2) {
            writeBufferToSend((byte) 2, (byte) 52, cmdStr[1]);
        }
        
    }
    
    /**
     * Writes a frame with no data. Sends nothing when the loop has stopped or the channel is not
     * connected, and any exception from the write is caught here, so the caller gets no sign of
     * failure.
     */
    private void writeBufferToSend(byte opcode, byte code){
        if(mClientWhile && mChannel.isConnected()){        
            // Serialises writes from concurrent callers; mClientKey's channel is the one channel
            // this class opens, so the lock object stays the same.
            synchronized(mChannel){
                try{
                    mChannel = (SocketChannel)mClientKey.channel();
                    mChannel.write(ByteBuffer.wrap(mFireMsg.msgEncode(opcode, code,null)));
                }catch(Exception e){}
            }
        }else return;
    }
    
    /**
     * Same checks and exception handling as the two-argument form; a null param writes a frame
     * with null data, like that form.
     */
    private void writeBufferToSend(byte opcode, byte code, String param){
        if( mClientWhile && mChannel.isConnected()){
            synchronized(mChannel){
                try{
                    mChannel = (SocketChannel)mClientKey.channel();
                    mChannel.write(ByteBuffer.wrap(mFireMsg.msgEncode(opcode, code,
                            param == null ? null : param.getBytes())));
                 }catch(Exception e){}
            }
        }else return;
    }

    public void informClose(){
        // Sends the same type 6 item 114 frame as the bye command.
        writeBufferToSend((byte) 6, (byte) 114, null);
    }
        
    /**
     * Closing the selector also wakes a select blocked in run.
     */
    private void closeSocket() {
        try {
            if (mChannel != null) mChannel.close();
            if (mSelector != null) mSelector.close();
            PCEventType event = new PCEventType(PCEventType.SEND_WAIT, ""); 
            DebugUI.pushEvent(event); 
            mClientWhile = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Keeps mClientWhile true so run goes on selecting, then calls Main.adbCallForward and tells
     * the UI to restart.
     */
    private void reConnect(){
        mClientWhile = true;
        Main.adbCallForward();
        PCEventType event = new PCEventType(PCEventType.RESTART, ""); 
        DebugUI.pushEvent(event);
    }
}
