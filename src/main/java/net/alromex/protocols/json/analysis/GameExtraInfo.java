/*
 * Bundles per-game context: a game context value, a player model id with float parameters and a
 * parameter mask, both players' ranks, a game count, game time and year. Lombok generates the
 * accessors, and its builder goes through the explicit all-args constructor.
 */
package net.alromex.protocols.json.analysis;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.util.NoObfuscation;

/*
Game context, player model and parameters,
player rank, opponent rank,
player games info,
game time, game year
 */
@Builder(toBuilder = true)
@Data
@NoArgsConstructor
public class GameExtraInfo  implements NoObfuscation {

  private Integer gameContext;

  private Integer playerModelId;
  
  /**
   * The constructor stores the caller's array without copying it, so later changes to that array
   * show up here.
   */
  private float[] playerParams;
  /**
   * Being static, Lombok leaves it out of the accessors and the builder, and since it is not final
   * any code can reassign it.
   */
  public static int MODEL_ID_PLAYERS=100;


  private Integer playerParameterMask;
  private Integer playerRank;
  private Integer opponentRank;
  private Integer playerGames;
  private Integer gameTime;
  private Integer year;
  
   
  public GameExtraInfo(Integer gameContext, Integer playerModelId, float[] playerParams, Integer playerParameterMask, Integer playerRank,
          Integer opponentRank, Integer playerGames, Integer gameTime, Integer year) {
      this.gameContext = gameContext;
      this.playerModelId = playerModelId;
      this.playerParams = playerParams;
      this.playerParameterMask = playerParameterMask;
      this.playerRank = playerRank;
      this.opponentRank = opponentRank;
      this.playerGames = playerGames;
      this.gameTime = gameTime;
      this.year = year;
  }
  
  /**
   * Returns the same value as getPlayerParameterMask under another name.
   */
  public Integer getActiveParameters() {
      return playerParameterMask;
  }

}
