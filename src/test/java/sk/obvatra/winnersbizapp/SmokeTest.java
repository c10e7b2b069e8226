package sk.obvatra.winnersbizapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sk.obvatra.winnersbizapp.tabs.Winners;

public class SmokeTest extends AppTest {
	@Test
	public void logsInAndShowsWinners() {
		Main main = openMain("jnovak", "Heslo123");
		Winners winners = tab(main, 0);
		assertEquals("€ 48 925 300", text(winners, R.id.cmp2_1Value));
	}
}
