# Marine's zsh start-up: zsh reads the user's files from $HOME again, and the prompt is marked with OSC 133
# (A prompt start, B prompt end, D;<exit code> command done).
ZDOTDIR="$HOME"
[ -f "$ZDOTDIR/.zshenv" ] && . "$ZDOTDIR/.zshenv"

__marine_precmd() {
  printf '\033]133;D;%s\007' "$?"
  [[ "$PS1" == *'133;A'* ]] || PS1=$'%{\e]133;A\a%}'"$PS1"$'%{\e]133;B\a%}'
}
precmd_functions+=(__marine_precmd)
