/*
 * Holds one network address tagged by flags as IPv4, IPX or host name, and moves it between NDF
 * streams and text. readExternal and parseAddress fill flags, socket and addrData, whose Java type
 * follows flags: int[4] for IPv4, long[2] for IPX and String for a host name. writeExternal and
 * toString cast addrData by flags, so the two must always be set together. The text toString
 * produces can be fed back into parseAddress.
 */
import java.io.IOException;
import java.text.ParseException;
import java.util.StringTokenizer;

import norman.NSystem;
import norman.ndf.NDFBlock;
import norman.ndf.NDFInputStream;
import norman.ndf.NDFOutputStream;

public class NPMIAddr {

    public int flags;
    public short connectType;
    public short socket;
    /**
     * Its type depends on flags; when flags match no known kind, readExternal leaves it as it was.
     */
    public Object addrData;

    public static final int NADDR_NOT_IN_USE = 0x00000000;
    public static final int NADDR_IPX = 0x00000001;
    public static final int NADDR_IP4 = 0x00000002;
    public static final int NADDR_IP6 = 0x00000004;
    public static final int NADDR_HOSTNAME = 0x00000008;
    public static final int NADDR_OTHER = 0x80000000;

    public static final short IP_PORT = 2868;
    public static final short IPX_PORT = -31147;

    public void readExternal(NDFInputStream in, int type) throws IOException, ClassNotFoundException {
	flags = NSystem.btol(in.readInt());
	connectType = NSystem.btol(in.readShort());
	socket = NSystem.btol(in.readShort());
	int bytesToRead;
	// The NPTXMIT2 object type carries a 64-byte address field and other types 24 bytes; the whole
	// field is read either way so the stream stays aligned.
	if (type == NDFBlock.NOBJTYPE_NVCCF_NPTXMIT2) {
	    bytesToRead = 64;
	} else {
	    bytesToRead = 24;
	}
	byte[] byteArray = new byte[bytesToRead];
	in.readFully(byteArray);
	if (flags == NADDR_IP4) {
	    int[] myData = new int[4];
	    for (int i = 0; i < 4; i++) {
		// Rebuilds the unsigned octet, so byte -64 (0xC0) gives 0x40 + 128 = 192.
		if (byteArray[i] < 0) {
		    myData[i] = byteArray[i] & 0x7f;
		    myData[i] += 128;
		} else {
		    myData[i] = byteArray[i];
		}
	    }
	    addrData=myData;
	} else if (flags == NADDR_IPX) {
	    // The first four bytes pack big-endian into element 0 and the next six into element 1.
	    long[] myData = new long[2];
	    for (int i = 0; i<4; i++) {
		myData[0] |= (long)(byteArray[i] & 0xff) << (8 * (3-i));
	    }
	    for (int i = 0; i<6; i++) {
		myData[1] |= (long)(byteArray[i+4] & 0xff) << (8 * (5-i));
	    }
	    addrData=myData;
	} else if (flags == NADDR_HOSTNAME) {
	    int pos = 0;
	    // The name ends at a zero byte, or fills the whole field.
	    while (pos < byteArray.length && byteArray[pos] != 0) {
		pos++;
	    }
	    addrData = new String(byteArray, 0, pos).trim();
	}
    }

    public void writeExternal(NDFOutputStream out) throws IOException {
	out.writeInt(NSystem.btol(flags));
	out.writeShort(NSystem.btol(connectType));
	out.writeShort(NSystem.btol(socket));
	// Every branch emits exactly 64 payload bytes (4+60, 10+54, n+(64-n), or 64 zero bytes for
	// any other flags), so readers of the 64-byte layout stay aligned.
	if (flags == NADDR_IP4) {
	    for (int i = 0; i < 4; i++) {
		out.writeByte(((int[])addrData)[i]);
	    }
	    out.write(new byte[60]);
	} else if (flags == NADDR_IPX) {
	    long[] addressData = (long[])addrData;
	    for (int i = 0; i<4; i++) {
		out.writeByte((int)(addressData[0] >> (8 * (3-i))) & 0xff);
	    }
	    for (int i = 0; i<6; i++) {
		out.writeByte((int)(addressData[1] >> (8 * (5-i))) & 0xff);
	    }
	    out.write(new byte[54]);
	} else if (flags == NADDR_HOSTNAME) {
	    byte[] byteArray=((String)addrData).getBytes();
	    out.write(byteArray);
	    out.write(new byte[64-byteArray.length]);
	} else {
	    out.write(new byte[64]);
	}
    }

    public void parseAddress(String address) throws ParseException {
	// toString marks IPX addresses, and an edit starts from that text.
	if (address.endsWith(" (IPX)")) {
	    address = address.substring(0, address.length() - 6);
	}
	int len = address.length();
	// An empty string leaves every field as it was.
	if (len > 0) {
	    try {
		if (Character.isDigit(address.charAt(0)) && address.indexOf('.')>0) {
		    StringTokenizer tokenizer = new StringTokenizer(address, ".");
		    int zeroParts = 0;
		    int tokensParsed = 0;
		    int[] myData = new int[4];
		    int i = 0;
		    while (tokenizer.hasMoreElements() && i<4) {
			myData[i] = Integer.parseInt(tokenizer.nextToken());
			if (myData[i]==0) {
			    zeroParts++;
			}
			tokensParsed++;
			i++;
		    }
		    if (zeroParts < 4 && tokensParsed == 4) {
			flags = NADDR_IP4;
			socket = IP_PORT;
			addrData = myData;
		    } else {
			throw new ParseException("Invalid address", 0);
		    }
		} else if (len == 12 && Character.digit(address.charAt(0), 16)>=0) {
		    long[] myData = new long[2];
		    myData[0] = 0;
		    myData[1] = Long.parseLong(address, 16);
		    flags = NADDR_IPX;
		    socket = IPX_PORT;
		    addrData = myData;
		} else if (len == 21 && address.charAt(8) == ':' && Character.digit(address.charAt(0), 16)>=0) {
		    long[] myData = new long[2];
		    myData[0] = Long.parseLong(address.substring(0,8), 16);
		    myData[1] = Long.parseLong(address.substring(9), 16);
		    flags = NADDR_IPX;
		    socket = IPX_PORT;
		    addrData = myData;
		} else if (address.getBytes().length < 64) { 
		    addrData = address;
		    flags = NADDR_HOSTNAME;
		} else {
		    throw new ParseException("Address too long", 0);
		}
	    } catch (NumberFormatException e) {
		if (address.getBytes().length < 64) { 
		    addrData = address;
		    flags = NADDR_HOSTNAME;
		} else {
		    throw new ParseException("Address too long", 0);
		}
	    }
	}
    }

    //print it
    public String toString() {
	String result;
	if (flags == NADDR_HOSTNAME) {
	    result = (String)addrData;
	} else if (flags == NADDR_IP4) {
	    int[] myData = (int[])addrData;
	    result = new StringBuffer(Integer.toString(myData[0]))
		.append(".")
		.append(Integer.toString(myData[1]))
		.append(".")
		.append(Integer.toString(myData[2]))
		.append(".")
		.append(Integer.toString(myData[3]))
		.toString();
	} else if (flags == NADDR_IPX) {
	    long[] myData = (long[])addrData;
	    // A zero first element is left out, so the text takes the twelve-digit form that
	    // parseAddress accepts.
	    if (myData[0] != 0) {
		result = NSystem.longToHex(myData[0], 8);
		result += ":";
	    } else {
		result = "";
	    }
	    result += NSystem.longToHex(myData[1], 12);
	    result += " (IPX)";
	} else {
	    result = "";
	}
	return result;
    }

}
