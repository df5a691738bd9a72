/*
 * Plays one MIDI resource at a time through a single Player held in static state. play stops any
 * earlier player before creating a new one. stop releases the player and clears it, so the next
 * play starts fresh.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	private static boolean enabled = true;
	private static Player player;
	private static String currentTrack;
	private static int volume = 100;
	
	public static String getCurrentTrack() {
		return currentTrack;
	}

	
	public static void play(int loops, String trackname) {
		// Returns early when disabled. It also returns when the current player has left PREFETCHED
		// and either no track is recorded or the same track is asked for, so a running tune is not
		// restarted.
		if(!enabled || (player != null && player.getState() != Player.PREFETCHED && (currentTrack == null || currentTrack.equals(trackname)))) {
			return;
		}
		
		if(player != null) {
			stop();
		}
		
		try {
			player = Manager.createPlayer(new MusicPlayer().getClass().getResourceAsStream(trackname), "audio/midi");
			currentTrack = trackname;
			
			player.realize();
			player.prefetch();
			
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			vc.setLevel(volume);
			
			if(player.getState() != Player.STARTED) {
				if(loops >= 0) {
					// Zero becomes -1, which MMAPI treats as loop forever. A negative count skips
					// setLoopCount and keeps the default single play.
					if(loops == 0) {
						loops = -1;
					}
					player.setLoopCount(loops);
				}
				player.start();
			} else {
				System.out.println("Player already started!");
			}	
		} catch (Exception e) {
			e.printStackTrace();
			stop();
		}
	}
	
	public static void stop() {
		if(player == null) {
			return;
		}
		try {
			player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		player.deallocate();
		player.close();
		player = null;
	}
}
