package com.raltedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltedor.dialer.codecs.G729;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class G729Test extends AppHarness {

	@Test
	public void toneCodedToTenByteFramesDecodesBackToTheTone() {
		G729 codec = new G729();
		codec.init();
		short[] tone = new short[1600];
		for (int i = 0; i < tone.length; i++)
			tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0));
		byte[] frame = new byte[10];
		short[] decoded = new short[2048];
		List<Short> played = new ArrayList<Short>();

		for (int offset = 0; offset < tone.length; offset += 80) {
			assertEquals(10, codec.encode(tone, offset, frame, 80));
			assertEquals(80, codec.decode(frame, decoded, 10));
			for (int i = 0; i < 80; i++)
				played.add(decoded[i]);
		}
		int crossings = zeroCrossings(played);
		assertTrue("crossings " + crossings, crossings >= 180 && crossings <= 220);

		// less than a frame codes nothing
		assertEquals(0, codec.encode(tone, 0, frame, 40));
		assertEquals(0, codec.decode(frame, decoded, 5));
		codec.close();
	}
}
