# Marine's fish start-up (fish has read the user's config): marks the prompt with OSC 133
# (A prompt start, B prompt end, D;<exit code> command done).
functions --copy fish_prompt __marine_user_prompt
function fish_prompt
    printf '\e]133;D;%s\a\e]133;A\a' $status
    __marine_user_prompt
    printf '\e]133;B\a'
end
